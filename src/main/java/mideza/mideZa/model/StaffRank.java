/*
 * Fixed staff ranks, each with a config key, a display name and a weight that rises from 1 for
 * HELPER to 4 for OWNER.
 */
package mideza.mideZa.model;

public enum StaffRank {

    HELPER    ("helper",    "Helper",        1),
    MODERATOR ("moderator", "Moderator",     2),
    ADMIN     ("admin",     "Administrator", 3),
    OWNER     ("owner",     "Owner",         4);

    private final String configKey;
    private final String display;
    private final int weight;

    StaffRank(String configKey, String display, int weight) {
        this.configKey = configKey;
        this.display = display;
        this.weight = weight;
    }

    public String getConfigKey() { return configKey; }
    public String getDisplay() { return display; }
    public int getWeight() { return weight; }

    public static StaffRank fromConfigKey(String key) {
        if (key == null) return null;
        for (StaffRank r : values()) {
            // Accepts the config key or the constant name in any case, such as "admin" or "ADMIN".
            // A null or unknown key gives null.
            if (r.configKey.equalsIgnoreCase(key) || r.name().equalsIgnoreCase(key)) return r;
        }
        return null;
    }
}
