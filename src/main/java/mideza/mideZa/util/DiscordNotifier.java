/*
 * Builds a Discord message from a messages.yml template and posts it as JSON to the configured
 * webhook. send reads the config switch and URL, fills and flattens the template, and escapes it
 * through json. It then hands the HTTP post to a Bukkit async task that uses one shared
 * HttpClient. The outcome is reported only through the plugin logger.
 */
package mideza.mideZa.util;

import mideza.mideZa.MideZa;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.bukkit.Bukkit;

/**
 * Posts punishments to a Discord webhook.
 */
public final class DiscordNotifier {

    /**
     * One client is reused for every post; its 10-second connect timeout pairs with the
     * per-request timeout set below.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    private DiscordNotifier() {
    }

    /**
     * Sends messages.yml "discord.<event>", placeholders filled and colour codes stripped, when
     * discord.enabled is true and discord.webhook-url is set. An event without text sends
     * nothing. The post runs off the server thread, and a failure is only logged.
     */
    public static void send(MideZa plugin, String event, Map<String, String> placeholders) {
        if (!plugin.getConfig().getBoolean("discord.enabled", false)) return;
        String url = plugin.getConfig().getString("discord.webhook-url", "");
        String template = plugin.getMessages().getString("discord." + event, "");
        // A null or blank URL, or a template that is null or empty, stops here before any task is
        // scheduled.
        if (url == null || url.isBlank() || template == null || template.isEmpty()) return;
        // Placeholders go in first, so colour codes inside their values are also colorized and
        // then stripped, leaving plain text.
        String text = ColorUtil.strip(ColorUtil.colorize(MessageUtil.applyPlaceholders(template, placeholders)));
        // The escaped text is the only variable part, so the body is one JSON object with a single
        // content string.
        String body = "{\"content\": \"" + json(text) + "\"}";
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // trim drops stray spaces around the configured URL; a malformed URL throws from
                // URI.create and lands in the catch below.
                HttpRequest request = HttpRequest.newBuilder(URI.create(url.trim()))
                        .timeout(Duration.ofSeconds(10))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                        .build();
                int status = HTTP.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
                // Integer division keeps only the hundreds digit, so 204 gives 2 and passes, while
                // 404 gives 4 and is logged.
                if (status / 100 != 2) {
                    plugin.getLogger().warning("Discord webhook answered " + status + " for " + event);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Discord webhook failed for " + event + ": " + e);
            }
        });
    }

    /** Escapes text for a JSON string. */
    private static String json(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                default -> {
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
