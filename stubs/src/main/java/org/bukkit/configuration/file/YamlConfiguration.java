// Stand-in for the Bukkit server API: configuration read from and written to YAML (UTF-8), with
// snakeyaml doing the parsing and writing.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dump), dump);
    }

    /** An empty configuration when the file is missing or broken (the error is logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        if (!file.isFile()) return cfg;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            cfg.read(reader);
        } catch (Exception e) {
            Logger.getLogger("standin").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return cfg;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration cfg = new YamlConfiguration();
        try {
            cfg.read(reader);
        } catch (Exception e) {
            Logger.getLogger("standin").log(Level.SEVERE, "Cannot load configuration", e);
        }
        return cfg;
    }

    /** Keys become text, as YAML may read "0:" as a number. */
    private void read(Reader reader) {
        // A top level that is not a map is silently ignored here, leaving the configuration empty;
        // Bukkit rejects it with InvalidConfigurationException, which loadConfiguration then logs.
        if (yaml().load(reader) instanceof Map<?, ?> top) {
            top.forEach((k, v) -> set(String.valueOf(k), v));
        }
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            ConfigurationSection child = section.getConfigurationSection(key);
            out.put(key, child != null ? toMap(child) : section.get(key));
        }
        return out;
    }

    public String saveToString() { return yaml().dump(toMap(this)); }

    @Override
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            w.write(saveToString());
        }
    }
}
