// Stand-in for the Bukkit server API: a whole configuration file with optional defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    private FileConfiguration defaults;

    protected FileConfiguration() { super(null, ""); }

    public FileConfiguration getDefaults() { return defaults; }

    /** Values missing from this file are then read from defaults. */
    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    public abstract void save(File file) throws IOException;
}
