// Server stand-in: plays the server's part for a plug-in. It loads the plug-in from plugin.yml,
// keeps the players, permissions, scheduler and event bus, and takes console lines (see run).
// Everything shown to a player or the console is printed with colour codes stripped.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import net.md_5.bungee.api.ChatColor;

public class Server {

    private final PrintStream out;
    private final Logger logger;
    private final BukkitScheduler scheduler;
    private final PluginManager pluginManager;
    private final ConsoleSender console = new ConsoleSender(this);
    private final World world = new World("world");
    private final Map<String, StandinPlayer> online = new LinkedHashMap<>();
    private final Map<String, StandinPlayer> knownByName = new HashMap<>();
    private final Map<UUID, StandinPlayer> knownByUuid = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Set<String>> grants = new HashMap<>();
    private final Set<String> opDenied = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private File userCache;
    private boolean stopped;

    public Server(PrintStream out) {
        this.out = out;
        this.logger = logger("Server");
        this.scheduler = new BukkitScheduler(logger);
        this.pluginManager = new PluginManager(logger);
        Bukkit.setServer(this);
    }

    /** A logger that prints "[LEVEL] [name] message" here. */
    private Logger logger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] [" + name + "] " + formatter.formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace(out);
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        return log;
    }

    public void print(String line) { out.println(ChatColor.stripColor(line)); }

    /** Prints each line of text, tagged "[tag] " when a tag is given. */
    void show(String tag, String text) {
        for (String line : String.valueOf(text).split("\n")) print(tag == null ? line : "[" + tag + "] " + line);
    }

    /**
     * Keeps the UUID and name of each player that joins in the file, a line each, as a server's
     * user cache, and knows the players kept there by earlier runs.
     */
    public void userCache(File file) throws IOException {
        userCache = file;
        if (!file.exists()) return;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] w = line.split(" ", 2);
            if (w.length == 2) know(new StandinPlayer(this, w[1], UUID.fromString(w[0])).played());
        }
    }

    private void know(StandinPlayer player) {
        knownByName.put(player.getName().toLowerCase(Locale.ROOT), player);
        knownByUuid.put(player.getUniqueId(), player);
    }

    /**
     * Loads the plug-in whose plugin.yml the loader holds, gives it its data folder
     * (plugins/&lt;name&gt; when null is passed) and enables it.
     */
    public JavaPlugin enable(ClassLoader loader, File dataFolder) throws Exception {
        URL url = loader instanceof URLClassLoader u ? u.findResource("plugin.yml") : loader.getResource("plugin.yml");
        if (url == null) throw new IllegalArgumentException("No plugin.yml");
        PluginDescriptionFile desc;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            desc = new PluginDescriptionFile(r);
        }
        desc.getPermissions().forEach((node, settings) -> {
            // Only a boolean false default is read; Bukkit also honours plugin.yml defaults such
            // as true or "not op", which this server treats like an unset default, granted to ops
            // alone.
            if (settings instanceof Map<?, ?> m && Boolean.FALSE.equals(m.get("default"))) opDenied.add(String.valueOf(node));
        });
        JavaPlugin plugin = (JavaPlugin) Class.forName(desc.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(dataFolder != null ? dataFolder : new File("plugins", desc.getName()), desc, loader, logger(desc.getName()));
        logger.info("Enabling " + desc.getName() + " v" + desc.getVersion());
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** Disables every plug-in and lets running async tasks end. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        // Plug-ins are disabled in load order, where Bukkit goes in reverse. Their tasks and
        // listeners stay in place here, while Bukkit cancels and unregisters them.
        for (JavaPlugin plugin : plugins) {
            logger.info("Disabling " + plugin.getDescription().getName());
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Error while disabling " + plugin.getDescription().getName(), e);
            }
        }
        scheduler.shutdown();
    }

    public boolean isStopped() { return stopped; }

    public void tick() { scheduler.tick(); }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public CommandSender getConsole() { return console; }
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public Player getPlayerExact(String name) { return online.get(name.toLowerCase(Locale.ROOT)); }

    /** The exact name, else the online name it begins with that is closest in length. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String prefix = name.toLowerCase(Locale.ROOT);
        return online.values().stream()
                .filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(prefix))
                .min((a, b) -> a.getName().length() - b.getName().length())
                .orElse(null);
    }

    /** A name never seen gets its offline-mode UUID. */
    public OfflinePlayer getOfflinePlayer(String name) {
        StandinPlayer known = knownByName.get(name.toLowerCase(Locale.ROOT));
        return known != null ? known : new StandinPlayer(this, name, offlineUuid(name));
    }

    /** A UUID never seen has no name. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        StandinPlayer known = knownByUuid.get(uuid);
        return known != null ? known : new StandinPlayer(this, null, uuid);
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    boolean isOp(String name) { return name == null || ops.contains(name.toLowerCase(Locale.ROOT)); }

    /** Granted nodes, or any node but a default-false one for an op (name null: the console). */
    boolean hasPermission(String name, String node) {
        String key = name == null ? null : name.toLowerCase(Locale.ROOT);
        return (key != null && grants.getOrDefault(key, Set.of()).contains(node))
                || (isOp(name) && !opDenied.contains(node));
    }

    private void call(Event event) { pluginManager.callEvent(event); }

    void quit(StandinPlayer player) {
        player.closeInventory();
        call(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        player.disconnect();
        logger.info(player.getName() + " left the game");
    }

    private static final Map<String, String> USAGE = Map.of(
            "join", "join <name> <address>", "quit", "quit <name>", "chat", "chat <name> <text>",
            "cmd", "cmd <name> /<command> [args]", "op", "op <name>", "perm", "perm <name> <node>",
            "click", "click <name> <slot> [right]", "tab", "tab <name|console> <command> [args]",
            "damage", "damage <name> <amount>");

    /**
     * One console line: a word below, "stop", or else a command run by the console.
     */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        String word = w[0].toLowerCase(Locale.ROOT);
        if (word.isEmpty()) return;
        if (word.equals("stop")) {
            stop();
            return;
        }
        String usage = USAGE.get(word);
        if (usage == null) {
            dispatch(console, line.trim());
            return;
        }
        if (w.length < usage.split(" ").length - (usage.contains("[") ? 1 : 0)) {
            print("Usage: " + usage);
            return;
        }
        try {
            word(word, w, line);
        } catch (NumberFormatException e) {
            print("Usage: " + usage);
        }
    }

    private void word(String word, String[] w, String line) {
        String name = w[1];
        String rest = w.length > 2 ? line.trim().split("\\s+", 3)[2] : "";
        switch (word) {
            case "join" -> join(name, w[2]);
            case "op" -> {
                ops.add(name.toLowerCase(Locale.ROOT));
                print("Made " + name + " a server operator");
            }
            case "perm" -> {
                grants.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new HashSet<>()).add(w[2]);
                print("Gave " + name + " " + w[2]);
            }
            case "tab" -> tab(name, line.stripLeading().split("\\s+", 3)[2]);
            default -> {
                StandinPlayer p = online.get(name.toLowerCase(Locale.ROOT));
                if (p == null) {
                    print(name + " is not online");
                    return;
                }
                switch (word) {
                    case "quit" -> quit(p);
                    case "chat" -> chat(p, rest);
                    case "cmd" -> {
                        String cmdLine = rest.startsWith("/") ? rest : "/" + rest;
                        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, cmdLine);
                        call(event);
                        if (!event.isCancelled()) dispatch(p, cmdLine.substring(1));
                    }
                    case "click" -> click(p, Integer.parseInt(w[2]), w.length > 3 && w[3].equalsIgnoreCase("right"));
                    default -> {
                        EntityDamageEvent event = new EntityDamageEvent(p, Double.parseDouble(w[2]));
                        call(event);
                        // No health is taken, as it would be on a real server; an uncancelled
                        // event only prints the amount.
                        if (!event.isCancelled()) show(p.getName() + " damaged", w[2]);
                    }
                }
            }
        }
    }

    private void join(String name, String address) {
        String key = name.toLowerCase(Locale.ROOT);
        if (online.containsKey(key)) {
            print(name + " is already online");
            return;
        }
        InetAddress addr;
        try {
            addr = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            print("Unknown address " + address);
            return;
        }
        StandinPlayer player = knownByName.get(key);
        AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(name,
                addr, player != null ? player.getUniqueId() : offlineUuid(name));
        call(pre);
        if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            show(name + " refused", pre.getKickMessage());
            return;
        }
        if (player == null) {
            player = new StandinPlayer(this, name, pre.getUniqueId());
            know(player);
            if (userCache != null) {
                try {
                    Files.writeString(userCache.toPath(), player.getUniqueId() + " " + name + "\n",
                            StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException e) {
                    logger.warning("Could not save " + userCache + ": " + e);
                }
            }
        }
        // The port is always 25565 and the spawn is a fixed point, while a real server reports the
        // client's own port and puts the player at a saved position.
        player.connect(new InetSocketAddress(addr, 25565), new Location(world, 0.5, 64, 0.5));
        online.put(key, player);
        logger.info(player.getName() + " joined the game from " + addr.getHostAddress());
        call(new PlayerJoinEvent(player));
    }

    private void chat(StandinPlayer player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(online.values()));
        call(event);
        if (event.isCancelled()) return;
        for (Player r : event.getRecipients()) show(r.getName(), player.getName() + ": " + text);
    }

    private void click(StandinPlayer player, int slot, boolean right) {
        if (player.getView() == null) {
            print(player.getName() + " has no menu open");
            return;
        }
        Inventory top = player.getView().getTopInventory();
        // Any slot past the top menu gives a null clicked inventory, as for a click outside the
        // window; in Bukkit such a raw slot would fall in the player's own inventory.
        Inventory clicked = slot >= 0 && slot < top.getSize() ? top : null;
        call(new InventoryClickEvent(player, player.getView(), clicked, slot, right ? ClickType.RIGHT : ClickType.LEFT));
    }

    private PluginCommand findCommand(String label) {
        for (JavaPlugin plugin : plugins) {
            for (PluginCommand cmd : plugin.getCommands()) {
                if (cmd.getName().equalsIgnoreCase(label)
                        || cmd.getAliases().stream().anyMatch(a -> a.equalsIgnoreCase(label))) {
                    return cmd;
                }
            }
        }
        return null;
    }

    /** Runs a command line (no slash) as the sender, through the executor the plug-in set. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand cmd = findCommand(parts[0]);
        // A command with no executor set is reported as unknown here; Bukkit would run the owning
        // plug-in's own onCommand instead.
        if (cmd == null || cmd.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return;
        }
        try {
            // No permission is tested before the executor runs, unlike Bukkit, which checks the
            // command's permission first and refuses a sender without it.
            if (!cmd.getExecutor().onCommand(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length))
                    && !cmd.getUsage().isEmpty()) {
                sender.sendMessage(cmd.getUsage().replace("<command>", parts[0]));
            }
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while running " + parts[0]);
            logger.log(Level.SEVERE, "Command " + commandLine + " failed", e);
        }
    }

    /** Prints the completions of the last argument; a line ending in a space completes "". */
    private void tab(String who, String commandLine) {
        CommandSender sender = who.equalsIgnoreCase("console") ? console : online.get(who.toLowerCase(Locale.ROOT));
        if (sender == null) {
            print(who + " is not online");
            return;
        }
        String[] parts = commandLine.split(" ", -1);
        PluginCommand cmd = findCommand(parts[0]);
        TabCompleter completer = cmd == null ? null : cmd.getTabCompleter();
        // With no completer the options are empty; Bukkit falls back to the executor if it can
        // complete, and then to online player names.
        List<String> options = completer == null ? List.of()
                : completer.onTabComplete(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[" + sender.getName() + " tab] " + String.join(", ", options));
    }
}
