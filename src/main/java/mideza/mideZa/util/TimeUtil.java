/*
 * Converts between duration text and milliseconds and formats times for display. It uses -1 to
 * mean permanent and 0 for no or unparseable duration. Words and unit labels come from the message
 * file through MessageUtil.raw, with built-in fallbacks when a key is missing or the lookup
 * throws.
 */
package mideza.mideZa.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeUtil {

    /**
     * Since find only needs a prefix of the unit, "2days" matches as "2d" and the leftover "ays"
     * is skipped. Because "mo" is listed before "m", "3mo" means months and "3m" means minutes.
     */
    private static final Pattern DURATION = Pattern.compile(
            "(?i)(\\d+)\\s*(y|year|years|mo|month|months|w|week|weeks|d|day|days|h|hour|hours|m|min|mins|minute|minutes|s|sec|secs|second|seconds)");

    private TimeUtil() {
    }

    public static long parseDuration(String input) {
        if (input == null || input.isBlank()) return 0L;
        String raw = input.trim().toLowerCase(Locale.ROOT);

        if (raw.equals("perm") || raw.equals("permanent") || raw.equals("-1") || raw.equals("forever")) {
            return -1L;
        }

        // Spaces are removed first, so "1 d 12 h" parses the same as "1d12h", which gives
        // 86,400,000 + 43,200,000 = 129,600,000 ms. Any text the pattern does not match is
        // ignored.
        Matcher m = DURATION.matcher(raw.replace(" ", ""));
        long total = 0;
        boolean found = false;
        while (m.find()) {
            found = true;
            // A number too large for a long makes parseLong throw NumberFormatException, which is
            // not caught here. Months count as 30 days and years as 365.
            long num = Long.parseLong(m.group(1));
            switch (m.group(2).toLowerCase(Locale.ROOT)) {
                case "y", "year", "years" -> total += TimeUnit.DAYS.toMillis(num * 365);
                case "mo", "month", "months" -> total += TimeUnit.DAYS.toMillis(num * 30);
                case "w", "week", "weeks" -> total += TimeUnit.DAYS.toMillis(num * 7);
                case "d", "day", "days" -> total += TimeUnit.DAYS.toMillis(num);
                case "h", "hour", "hours" -> total += TimeUnit.HOURS.toMillis(num);
                case "m", "min", "mins", "minute", "minutes" -> total += TimeUnit.MINUTES.toMillis(num);
                case "s", "sec", "secs", "second", "seconds" -> total += TimeUnit.SECONDS.toMillis(num);
                default -> {
                }
            }
        }
        // Input with no number-and-unit pair, such as "abc" or a bare "5", gives 0.
        return found ? total : 0L;
    }

    /**
     * Splits the value into days, hours, minutes and seconds, skipping zero parts. For example,
     * 90,061,000 ms gives "1d 1h 1m 1s" with the fallback labels. Sub-second remainders are
     * dropped.
     */
    public static String formatDuration(long millis) {
        if (millis < 0) return message("time.permanent", "permanent");
        if (millis == 0) return unit("time.duration.second", "{value}s", 0);

        long seconds = millis / 1000;
        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(unit("time.duration.day", "{value}d", days)).append(' ');
        if (hours > 0) sb.append(unit("time.duration.hour", "{value}h", hours)).append(' ');
        if (minutes > 0) sb.append(unit("time.duration.minute", "{value}m", minutes)).append(' ');
        // This guard ensures a value under one second, such as 500 ms, still prints as "0s" rather
        // than an empty string.
        if (seconds > 0 || sb.length() == 0) {
            sb.append(unit("time.duration.second", "{value}s", seconds));
        }
        return sb.toString().trim();
    }

    /**
     * expiresAt is an absolute epoch-millisecond time. A negative value means permanent, and a
     * time already passed reads as expired.
     */
    public static String formatRemaining(long expiresAt) {
        if (expiresAt < 0) return message("time.permanent", "permanent");
        long left = expiresAt - System.currentTimeMillis();
        if (left <= 0) return message("time.expired", "expired");
        return formatDuration(left);
    }

    /**
     * Non-positive times read as none; other times are formatted as day.month.year and 24-hour
     * time in the server's default zone.
     */
    public static String formatDate(long epochMillis) {
        if (epochMillis <= 0) return message("time.none", "none");
        return DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
                .format(Instant.ofEpochMilli(epochMillis)
                        .atZone(ZoneId.systemDefault()));
    }

    private static String unit(String path, String fallback, long value) {
        return message(path, fallback).replace("{value}", String.valueOf(value));
    }

    /**
     * Because raw echoes the key when it is absent, equality with the path means the key is not
     * configured, and the fallback is used. Any exception from the lookup also falls back.
     */
    private static String message(String path, String fallback) {
        try {
            String value = MessageUtil.raw(path);
            return value.equals(path) ? fallback : value;
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
