/*
 * Sets up the punishment plugin when the server enables it and tears it down on shutdown. onEnable
 * loads config and messages, then loads the data store, builds the managers, binds commands and
 * listeners, and starts the mute tasks. A timed job saves storage asynchronously in the
 * background. onDisable stops the mute tasks, cancels animations and does a final save. The other
 * classes reach the shared store, managers and messages through the static instance and the
 * getters.
 */
package mideza.mideZa;

import mideza.mideZa.command.BanCommand;
import mideza.mideZa.command.BanListCommand;
import mideza.mideZa.command.MideZaCommand;
import mideza.mideZa.command.CheckCommand;
import mideza.mideZa.command.DupeIpCommand;
import mideza.mideZa.command.HistoryCommand;
import mideza.mideZa.command.IpBanCommand;
import mideza.mideZa.command.KickCommand;
import mideza.mideZa.command.MuteCommand;
import mideza.mideZa.command.MuteListCommand;
import mideza.mideZa.command.TempBanCommand;
import mideza.mideZa.command.UnbanCommand;
import mideza.mideZa.command.UnmuteCommand;
import mideza.mideZa.command.WarnCommand;
import mideza.mideZa.gui.GuiListener;
import mideza.mideZa.listener.AnimationProtectListener;
import mideza.mideZa.listener.ChatListener;
import mideza.mideZa.listener.PlayerConnectionListener;
import mideza.mideZa.manager.AnimationManager;
import mideza.mideZa.manager.BanManager;
import mideza.mideZa.manager.LimitManager;
import mideza.mideZa.manager.MuteManager;
import mideza.mideZa.manager.WarnManager;
import mideza.mideZa.storage.DataStorage;
import mideza.mideZa.util.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * MideZa — полный плагин банов/мутов/кикика с анимацией наказания.
 */
public final class MideZa extends JavaPlugin {

    /**
     * Set at the very start of onEnable, so getInstance returns null before enable has begun.
     */
    private static MideZa instance;

    private FileConfiguration messages;
    private File messagesFile;

    private DataStorage storage;
    private BanManager banManager;
    private MuteManager muteManager;
    private LimitManager limitManager;
    private AnimationManager animationManager;
    private WarnManager warnManager;

    @Override
    public void onEnable() {
        instance = this;

        // Writes the bundled config.yml only when none exists, so the settings below can be read
        // on first start.
        saveDefaultConfig();
        loadMessages();

        // Storage is loaded before the managers, commands and listeners are created, so none of
        // them run against an unloaded store.
        this.storage = new DataStorage(this);
        this.storage.load();

        this.limitManager = new LimitManager(this);
        this.banManager = new BanManager(this);
        this.muteManager = new MuteManager(this);
        this.animationManager = new AnimationManager(this);
        this.warnManager = new WarnManager(this);

        registerCommands();
        registerListeners();
        muteManager.startTasks();

        // Автосохранение
        long interval = getConfig().getLong("settings.autosave-minutes", 5) * 60L * 20L;
        // Converts minutes to server ticks at 20 per second, e.g. the default 5 gives 5 × 60 × 20
        // = 6000 ticks; a value of 0 or less turns autosave off.
        if (interval > 0) {
            // The first delay and the period are both the interval, so the first save happens one
            // interval after enable and not at once.
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> storage.saveAll(), interval, interval);
        }

        getLogger().info(ColorUtil.strip(ColorUtil.colorize(
                "&cMideZa &7v" + getDescription().getVersion() + " &aenabled")));
        getLogger().info("Bans: " + storage.getBans().size()
                + " | IP: " + storage.getIpBans().size()
                + " | Mutes: " + storage.getMutes().size());
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onDisable still runs when onEnable failed before that
        // field was set.
        if (muteManager != null) muteManager.stopTasks();
        if (animationManager != null) animationManager.cancelAll();
        // The final save runs only after the mute tasks and animations have been stopped.
        if (storage != null) storage.saveAll(true);
        getLogger().info("MideZa disabled. Data saved.");
    }

    /**
     * Re-reads config and messages, reloads limits and restarts the mute tasks. Storage, managers,
     * commands and listeners stay as they are.
     */
    public void reloadAll() {
        reloadConfig();
        loadMessages();
        limitManager.reload();
        muteManager.startTasks();
    }

    /**
     * Copies the bundled messages.yml on first run and then loads the copy on disk. The bundled
     * file is attached as defaults, so keys missing from the disk copy fall back to the bundled
     * text.
     */
    private void loadMessages() {
        this.messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            // The false flag means an existing file is never overwritten.
            saveResource("messages.yml", false);
        }
        this.messages = YamlConfiguration.loadConfiguration(messagesFile);
        try (InputStream def = getResource("messages.yml")) {
            if (def != null) {
                YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(def, StandardCharsets.UTF_8));
                messages.setDefaults(defaults);
            }
        } catch (IOException e) {
            // A failure here only loses the fallback defaults; the messages read from disk stay
            // loaded.
            getLogger().log(Level.WARNING, "Could not load default messages", e);
        }
    }

    private void registerCommands() {
        bind("ban", new BanCommand(this));
        bind("tempban", new TempBanCommand(this));
        bind("ipban", new IpBanCommand(this));
        bind("unban", new UnbanCommand(this));
        bind("kick", new KickCommand(this));
        // The same MuteCommand class serves three commands, set apart only by its two boolean
        // constructor flags.
        bind("mute", new MuteCommand(this, true, false));
        bind("tempmute", new MuteCommand(this, false, false));
        bind("shadowmute", new MuteCommand(this, false, true));
        bind("unmute", new UnmuteCommand(this));
        bind("history", new HistoryCommand(this));
        bind("checkban", new CheckCommand(this));
        bind("mideza", new MideZaCommand(this));
        bind("warn", new WarnCommand(this));
        bind("banlist", new BanListCommand(this));
        bind("mutelist", new MuteListCommand(this));
        bind("dupeip", new DupeIpCommand(this));
    }

    /**
     * Takes Object so that one handler can act as executor, tab completer or both, each attached
     * only if implemented. A command missing from plugin.yml is logged and skipped, which keeps a
     * null command from being used.
     */
    private void bind(String name, Object executor) {
        PluginCommand cmd = getCommand(name);
        if (cmd == null) {
            getLogger().warning("Command not found in plugin.yml: " + name);
            return;
        }
        if (executor instanceof CommandExecutor ce) {
            cmd.setExecutor(ce);
        }
        if (executor instanceof TabCompleter tc) {
            cmd.setTabCompleter(tc);
        }
    }

    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new PlayerConnectionListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);
        Bukkit.getPluginManager().registerEvents(new AnimationProtectListener(this), this);
        // This listener is the only one built without a plugin reference.
        Bukkit.getPluginManager().registerEvents(new GuiListener(), this);
    }

    public static MideZa getInstance() { return instance; }
    public FileConfiguration getMessages() { return messages; }
    public DataStorage getStorage() { return storage; }
    public BanManager getBanManager() { return banManager; }
    public MuteManager getMuteManager() { return muteManager; }
    public LimitManager getLimitManager() { return limitManager; }
    public AnimationManager getAnimationManager() { return animationManager; }
    public WarnManager getWarnManager() { return warnManager; }
}
