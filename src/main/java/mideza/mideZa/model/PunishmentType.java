/*
 * Lists the punishment actions and the actions that undo them. Each constant has a message-config
 * path, a built-in display name and a short id. Display text is looked up through MessageUtil on
 * every call, so changes to the configured text show up without code changes. The category checks
 * sort the constants into ban, mute and IP-ban groups.
 */
package mideza.mideZa.model;

import mideza.mideZa.util.MessageUtil;

public enum PunishmentType {

    BAN          ("types.ban",         "Ban",             "BAN"),
    TEMP_BAN     ("types.temp-ban",    "Temporary ban",   "TEMPBAN"),
    IP_BAN       ("types.ip-ban",      "IP ban",          "IPBAN"),
    TEMP_IP_BAN  ("types.temp-ip-ban", "Temporary IP ban","TEMPIPBAN"),
    KICK         ("types.kick",        "Kick",            "KICK"),
    MUTE         ("types.mute",        "Mute",            "MUTE"),
    TEMP_MUTE    ("types.temp-mute",   "Temporary mute",  "TEMPMUTE"),
    SHADOW_MUTE  ("types.shadow-mute", "Shadow mute",     "SHADOWMUTE"),
    UNBAN        ("types.unban",       "Unban",           "UNBAN"),
    UNMUTE       ("types.unmute",      "Unmute",          "UNMUTE"),
    WARN         ("types.warn",        "Warning",         "WARN");

    private final String messagePath;
    private final String defaultDisplay;
    private final String id;

    PunishmentType(String messagePath, String defaultDisplay, String id) {
        this.messagePath = messagePath;
        this.defaultDisplay = defaultDisplay;
        this.id = id;
    }

    public String getDisplay() {
        String configured = MessageUtil.raw(messagePath);
        // A lookup that returns the path itself is treated as missing, so the built-in name is
        // used. For example, TEMP_BAN shows "Temporary ban" when "types.temp-ban" comes back
        // unchanged.
        return configured.equals(messagePath) ? defaultDisplay : configured;
    }

    public String getId() { return id; }

    /**
     * KICK, WARN, UNBAN and UNMUTE are in none of these groups, so every category check returns
     * false for them.
     */
    public boolean isBan() {
        return this == BAN || this == TEMP_BAN
                || this == IP_BAN || this == TEMP_IP_BAN;
    }

    public boolean isMute() {
        return this == MUTE || this == TEMP_MUTE || this == SHADOW_MUTE;
    }

    public boolean isIp() {
        return this == IP_BAN || this == TEMP_IP_BAN;
    }

    public static PunishmentType fromId(String id) {
        if (id == null) return null;
        for (PunishmentType t : values()) {
            // Either the short id or the constant name matches, in any case. So "tempban",
            // "TEMPBAN" and "temp_ban" all give TEMP_BAN, and unknown text gives null.
            if (t.id.equalsIgnoreCase(id) || t.name().equalsIgnoreCase(id)) return t;
        }
        return null;
    }
}
