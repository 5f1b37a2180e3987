// Stand-in for the Bukkit server API: a section of YAML configuration, addressed by dotted
// paths. A value missing here is looked up in the root's defaults (setDefaults) under the same
// full path, and only then is the caller's own default used.
package org.bukkit.configuration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final String fullPath;

    protected ConfigurationSection(FileConfiguration root, String fullPath) {
        this.root = root != null ? root : (FileConfiguration) this;
        this.fullPath = fullPath;
    }

    /** The value at path in this file alone, defaults left out. */
    private Object own(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection s ? s.own(path.substring(dot + 1)) : null;
    }

    public Object get(String path) {
        Object value = own(path);
        FileConfiguration defaults = root.getDefaults();
        if (value == null && defaults != null) {
            value = ((ConfigurationSection) defaults).own(fullPath.isEmpty() ? path : fullPath + "." + path);
        }
        return value;
    }

    public boolean contains(String path) { return get(path) != null; }

    /**
     * Sets a value, creating the sections on the way; null removes it. A map becomes a section,
     * its keys taken as text.
     */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        String key = dot < 0 ? path : path.substring(0, dot);
        String childPath = fullPath.isEmpty() ? key : fullPath + "." + key;
        if (dot < 0) {
            if (value instanceof Map<?, ?> values) {
                ConfigurationSection section = new ConfigurationSection(root, childPath);
                values.forEach((k, v) -> section.set(String.valueOf(k), v));
                value = section;
            }
            if (value == null) map.remove(key);
            else map.put(key, value);
            return;
        }
        Object child = map.get(key);
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = new ConfigurationSection(root, childPath);
            map.put(key, child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    /** The keys directly under this section. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return (int) getLong(path, def); }

    public long getLong(String path, long def) {
        Number n = number(path);
        return n != null ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        Number n = number(path);
        return n != null ? n.doubleValue() : def;
    }

    /** A number, or text that reads as one; else null. */
    private Number number(String path) {
        Object value = get(path);
        if (value instanceof Number n) return n;
        try {
            return value instanceof String s ? new BigDecimal(s.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    /** The list's items as text; empty when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o != null) out.add(o.toString());
            }
        }
        return out;
    }

    /** The list's items that are maps; empty when the path holds no list. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) out.add(m);
            }
        }
        return out;
    }
}
