// Stand-in for the Bukkit server API: base class of a plug-in. Its resources are read from the
// plug-in's own jar (or, for a plug-in loaded from the classpath, from the classpath).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private File dataFolder;
    private PluginDescriptionFile description;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /** Called by the server once, before onEnable. */
    public final void init(File dataFolder, PluginDescriptionFile description, ClassLoader loader, Logger logger) {
        this.dataFolder = dataFolder;
        this.description = description;
        this.loader = loader;
        this.logger = logger;
        description.getCommands().forEach((key, value) -> {
            String name = String.valueOf(key);
            Map<?, ?> settings = value instanceof Map<?, ?> m ? m : Map.of();
            Object aliases = settings.get("aliases");
            List<String> list = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : aliases != null ? List.of(String.valueOf(aliases)) : List.of();
            Object usage = settings.get("usage");
            // Keys are lowercased declared names only, so an alias does not find its command here,
            // unlike Bukkit's getCommand.
            commands.put(name.toLowerCase(Locale.ROOT),
                    new PluginCommand(name, list, usage != null ? String.valueOf(usage) : ""));
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() { return dataFolder; }

    public PluginDescriptionFile getDescription() { return description; }

    public Logger getLogger() { return logger; }

    /** A command plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    public Collection<PluginCommand> getCommands() { return commands.values(); }

    public InputStream getResource(String name) {
        URL url = loader instanceof URLClassLoader u ? u.findResource(name) : loader.getResource(name);
        if (url == null) return null;
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a resource into the data folder; an existing file stays unless replace is set. */
    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        // An existing file is kept without a word, where Bukkit logs a warning; Bukkit also checks
        // for the resource first and throws when it is missing, even if the file exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("No resource " + name + " in the plug-in");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Bukkit logs a failed write as severe instead of throwing.
            throw new IllegalStateException("Cannot save " + name, e);
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml from the data folder, with the bundled one as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream in = getResource("config.yml")) {
            if (in != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
            }
        } catch (IOException ignored) {
            // the file's own values still apply
        }
    }
}
