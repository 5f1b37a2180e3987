// Stand-in for the Bukkit server API: what plugin.yml says about a plug-in.
package org.bukkit.plugin;

import java.io.Reader;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {

    private final YamlConfiguration yaml;

    public PluginDescriptionFile(Reader reader) { this.yaml = YamlConfiguration.loadConfiguration(reader); }

    public String getName() { return yaml.getString("name"); }
    public String getMain() { return yaml.getString("main"); }
    public String getVersion() { return yaml.getString("version", ""); }

    /** The whole file, for the commands and permissions sections. */
    public YamlConfiguration getYaml() { return yaml; }
}
