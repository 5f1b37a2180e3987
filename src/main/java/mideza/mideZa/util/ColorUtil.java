package mideza.mideZa.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Turns the colour syntax of config and messages into chat colours: "&#RRGGBB" for a hex colour
 * and "&" with a legacy code character.
 */
public final class ColorUtil {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    private ColorUtil() {
    }

    /**
     * Hex colours are replaced first, then the legacy codes. Null gives "".
     */
    public static String colorize(String text) {
        if (text == null) return "";
        Matcher m = HEX.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(ChatColor.of("#" + m.group(1)).toString()));
        }
        m.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    /** Removes colour codes that colorize produced. Null gives "". */
    public static String strip(String text) {
        return text == null ? "" : ChatColor.stripColor(text);
    }
}
