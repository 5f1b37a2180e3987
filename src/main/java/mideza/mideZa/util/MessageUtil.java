/*
 * Turns message keys into colored chat text and delivers it. raw reads the plugin's messages
 * configuration, and get fills {name} placeholders and then colorizes. The send, list, broadcast,
 * action-bar and title methods deliver the result; the chat ones split it on newlines and prefix
 * each line with the colored prefix message. Every path goes through raw, so each one needs
 * MideZa.getInstance() to return a plugin whose messages are loaded.
 */
package mideza.mideZa.util;

import mideza.mideZa.MideZa;

import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MessageUtil {

    private MessageUtil() {
    }

    /**
     * A missing key comes back unchanged, so raw("ban.done") returns "ban.done"; TimeUtil detects
     * missing keys by comparing against the path.
     */
    public static String raw(String path) {
        return MideZa.getInstance().getMessages().getString(path, path);
    }

    /**
     * Placeholders are filled before colorizing, so color codes inside substituted values are
     * translated as well.
     */
    public static String get(String path, Map<String, String> placeholders) {
        String msg = raw(path);
        msg = applyPlaceholders(msg, placeholders);
        return ColorUtil.colorize(msg);
    }

    public static void send(CommandSender sender, String path) {
        send(sender, path, Map.of());
    }

    public static void send(CommandSender sender, String path, Map<String, String> placeholders) {
        String prefix = ColorUtil.colorize(raw("prefix"));
        String msg = get(path, placeholders);
        // A key set to an empty string suppresses the message entirely, including its prefix.
        if (msg.isEmpty()) return;
        // The regex "\\n" matches a newline character, and each resulting line gets its own
        // prefix.
        for (String line : msg.split("\\n")) {
            sender.sendMessage(prefix + line);
        }
    }

    public static void sendRaw(CommandSender sender, String colored) {
        if (colored == null || colored.isEmpty()) return;
        for (String line : colored.split("\\n")) {
            sender.sendMessage(line);
        }
    }

    /**
     * List-valued keys are sent one prefixed line per entry. If the key holds no list, or an empty
     * one, it falls back to send, which treats the key as a single string.
     */
    public static void sendList(CommandSender sender, String path, Map<String, String> placeholders) {
        List<String> lines = MideZa.getInstance().getMessages().getStringList(path);
        String prefix = ColorUtil.colorize(raw("prefix"));
        if (lines == null || lines.isEmpty()) {
            send(sender, path, placeholders);
            return;
        }
        for (String line : lines) {
            String processed = ColorUtil.colorize(applyPlaceholders(line, placeholders));
            sender.sendMessage(prefix + processed);
        }
    }

    /**
     * Recipients are every online player when settings.broadcast-to-all is true; otherwise only
     * players with the notify permission or op. The console always receives each line.
     */
    public static void broadcast(String path, Map<String, String> placeholders) {
        MideZa plugin = MideZa.getInstance();
        boolean toAll = plugin.getConfig().getBoolean("settings.broadcast-to-all", false);
        String permission = plugin.getConfig().getString("settings.notify-permission", "mideza.notify");
        String prefix = ColorUtil.colorize(raw("prefix"));
        String msg = get(path, placeholders);
        if (msg.isEmpty()) return;

        // The sound is looked up only in staff-only mode, so in broadcast-to-all mode nobody hears
        // a notification.
        Sound notifySound = toAll ? null
                : EffectUtil.sound(plugin.getConfig().getString("settings.notify-sound", ""));

        for (String line : msg.split("\\n")) {
            String full = prefix + line;
            for (Player player : Bukkit.getOnlinePlayers()) {
                boolean staff = player.hasPermission(permission) || player.isOp();
                if (toAll || staff) {
                    player.sendMessage(full);
                }
                if (staff && notifySound != null) {
                    player.playSound(player.getLocation(), notifySound, 0.6F, 1.2F);
                }
            }
            Bukkit.getConsoleSender().sendMessage(full);
            // One sound per broadcast, with its first line.
            notifySound = null;
        }
    }

    public static void actionBar(Player player, String path, Map<String, String> placeholders) {
        actionBarRaw(player, get(path, placeholders));
    }

    /**
     * A null player or null text does nothing, but unlike send, an empty string is still sent.
     * Legacy color codes are converted into chat components.
     */
    public static void actionBarRaw(Player player, String colored) {
        if (player == null || colored == null) return;
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(colored));
    }

    /**
     * Timings are in ticks: fade in 4, stay 60, fade out 10, about 0.2 s, 3 s and 0.5 s. No prefix
     * is added to the title.
     */
    public static void title(Player player, String titlePath, String subPath, Map<String, String> placeholders) {
        String title = get(titlePath, placeholders);
        String subtitle = get(subPath, placeholders);
        player.sendTitle(title, subtitle, 4, 60, 10);
    }

    /**
     * Each {key} is replaced literally, one map entry at a time. With player=Steve, "{player}
     * banned" becomes "Steve banned". Null values become empty, and null text gives "".
     */
    public static String applyPlaceholders(String text, Map<String, String> placeholders) {
        if (text == null) return "";
        String result = text;
        if (placeholders != null) {
            for (Map.Entry<String, String> e : placeholders.entrySet()) {
                result = result.replace("{" + e.getKey() + "}", e.getValue() == null ? "" : e.getValue());
            }
        }
        return result;
    }
}
