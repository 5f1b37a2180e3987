// Stand-in for the Bukkit server API: what plugin.yml says about a plug-in. Read as plain YAML,
// as permission names hold dots.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Reader reader) {
        this.yaml = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }

    /** Command name to its settings (aliases, usage, ...). */
    public Map<?, ?> getCommands() { return section("commands"); }

    /** Permission node to its settings (description, default). */
    public Map<?, ?> getPermissions() { return section("permissions"); }

    private Map<?, ?> section(String key) {
        return yaml.get(key) instanceof Map<?, ?> m ? m : Map.of();
    }
}
