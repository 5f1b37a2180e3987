/*
 * Shared helpers for the command classes: a permission gate, a mapping from short error codes to
 * message paths, and prefix-filtered tab suggestions for player names, durations and configured
 * reasons. It also joins an argument tail into a reason and parses a duration while reporting bad
 * input to the sender.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class CommandHelper {

    private CommandHelper() {
    }

    /**
     * This returns true when access is denied, after the sender has been told. mideza.admin
     * passes every check.
     */
    public static boolean noPerm(CommandSender sender, String permission) {
        if (!sender.hasPermission(permission) && !sender.hasPermission("mideza.admin")) {
            MessageUtil.send(sender, "errors.no-permission");
            return true;
        }
        return false;
    }

    /**
     * Unknown codes fall back to errors.generic, so a new code shows that message until it gets
     * its own case. The extra map fills placeholders, and a null map is replaced with an empty
     * one.
     */
    public static void error(CommandSender sender, String code, Map<String, String> extra) {
        String path = switch (code) {
            case "not-found" -> "errors.player-not-found";
            case "bypass" -> "errors.bypass";
            case "higher-rank" -> "errors.higher-rank";
            case "daily-ban" -> "errors.daily-ban-limit";
            case "daily-kick" -> "errors.daily-kick-limit";
            case "daily-mute" -> "errors.daily-mute-limit";
            case "perm-ban" -> "errors.no-perm-ban";
            case "ip-ban" -> "errors.no-ip-ban";
            case "perm-mute" -> "errors.no-perm-mute";
            case "shadow-mute" -> "errors.no-shadow-mute";
            case "ban-duration" -> "errors.ban-duration-limit";
            case "mute-duration" -> "errors.mute-duration-limit";
            case "not-banned" -> "errors.not-banned";
            case "not-muted" -> "errors.not-muted";
            case "no-ip" -> "errors.no-ip";
            case "usage" -> "errors.usage";
            case "invalid-duration" -> "errors.invalid-duration";
            case "no-rank" -> "errors.no-rank";
            default -> "errors.generic";
        };
        MessageUtil.send(sender, path, extra != null ? extra : Map.of());
    }

    public static void error(CommandSender sender, String code) {
        error(sender, code, Map.of());
    }

    /**
     * Example: ["a","b","c"] with from 1 gives "b c"; when from is at or past the end, the result
     * is empty.
     */
    public static String joinReason(String[] args, int from) {
        if (args.length <= from) return "";
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }

    /**
     * Matching ignores case, so the prefix "st" matches "Steve". A null prefix matches every
     * player, and results are sorted case-insensitively.
     */
    public static List<String> onlineNames(String prefix) {
        String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(p))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }

    public static List<String> durationSuggestions(String prefix) {
        // This is a fixed list; the result keeps its order and matching ignores case.
        List<String> base = List.of("30m", "1h", "6h", "12h", "1d", "3d", "7d", "14d", "30d", "permanent");
        String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String s : base) {
            if (s.toLowerCase(Locale.ROOT).startsWith(p)) out.add(s);
        }
        return out;
    }

    public static List<String> reasonSuggestions(String prefix) {
        // Reasons come from gui.reasons in the main config, read through the static plugin
        // instance, and are returned in config order.
        List<String> reasons = MideZa.getInstance().getConfig().getStringList("gui.reasons");
        if (reasons == null || reasons.isEmpty()) return List.of();
        String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        return reasons.stream()
                .filter(r -> r.toLowerCase(Locale.ROOT).startsWith(p))
                .collect(Collectors.toList());
    }

    /**
     * Returns the parsed length, or returns Long.MIN_VALUE after sending invalid-duration when
     * parsing gave 0 for input other than "0" or "0s". Callers must test for that value before
     * using the result.
     */
    public static long parseOrError(CommandSender sender, String raw) {
        long dur = TimeUtil.parseDuration(raw);
        // Example: "abc" parsing to 0 is an error, while "0" is accepted and returns 0. A null
        // input is returned as parsed, with no message.
        if (dur == 0L && raw != null && !raw.equals("0") && !raw.equals("0s")) {
            error(sender, "invalid-duration", Map.of("input", raw));
            return Long.MIN_VALUE;
        }
        return dur;
    }
}
