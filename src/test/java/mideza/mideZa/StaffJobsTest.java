/*
 * Drives the moderation menus, the per-rank staff limits and the Discord webhook end to end,
 * through scripted commands, menu clicks by slot number and server ticks, matching the text each
 * step returns. The menu test is one chained path: each click's slot only means something in the
 * menu the previous click opened, so the steps must stay in order. The webhook test serves a local
 * HttpServer on a free port and collects each posted body in a queue, which the test then reads
 * with timeouts.
 */
package mideza.mideZa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Jobs 18, 19 and 21: the menus, staff limits and the Discord webhook. */
class StaffJobsTest extends PluginTest {

    @Test
    void menusLeadFromPlayerToPunishmentAndListsLiftIt() {
        // Alice is op, so no permission stands in her way; Bob is the player she punishes.
        run("join Alice 127.0.0.9", "op Alice", "join Bob 127.0.0.5");
        assertTrue(run("cmd Alice /mideza").contains("[Alice menu] MideZa │ Moderation panel"));
        assertTrue(run("click Alice 19").contains("  11: Bob"));
        // Aaron joins between showing the player list and clicking it, and slot 11 must still open
        // Bob's punishment menu.
        assertTrue(run("join Aaron 127.0.0.6", "click Alice 11").contains("[Alice menu] Punishment │ Bob"));
        // Slot 20 is clicked twice: first in the punishment menu, which brings up durations with 1
        // hour at 20, then in that list, which picks 1 hour and brings up reasons with Griefing at
        // 22.
        assertTrue(run("click Alice 20").contains("  20: 1 hour"));
        assertTrue(run("click Alice 20").contains("  22: Griefing"));
        assertTrue(run("click Alice 22").contains("[Alice menu] Confirmation │ Bob"));
        assertTrue(run("click Alice 11").contains("[Alice] MideZa » Banned Bob for 1h: Griefing"));
        // The kick shows up in the output of tick(100), after the ban message.
        assertTrue(tick(100).contains("[Bob kicked] You are banned"));

        run("cmd Alice /mideza gui");
        // Slot 29 of a freshly opened panel lists active bans; clicking Bob's entry unbans him,
        // and the redrawn list must no longer hold him.
        String bans = run("click Alice 29");
        assertTrue(bans.contains("[Alice menu] Active bans") && bans.contains("  10: Bob"), bans);
        String lifted = run("click Alice 10");
        assertTrue(lifted.contains("Unbanned Bob.") && !lifted.contains("  10: Bob"), lifted);
        run("click Alice 45");
        // After slot 45, slot 33 opens the history of all punishments, which must now hold an
        // Unban entry.
        String history = run("click Alice 33");
        assertTrue(history.contains("History │ All punishments") && history.contains("Unban #"), history);
        // The second of two clicks on 53 finds no menu open.
        assertTrue(run("click Alice 53", "click Alice 53").contains("Alice has no menu open"));
    }

    @Test
    void staffLimitsFollowTheProfileChosenByPermission() {
        // Eve holds both ban permissions as well as the helper limit, so the refusals below come
        // from the helper profile and not from missing permissions.
        run("join Eve 127.0.0.2", "perm Eve mideza.ban.temp", "perm Eve mideza.ban.permanent",
                "perm Eve mideza.limit.helper", "join Bob 127.0.0.5", "join Mod 127.0.0.3",
                "perm Mod mideza.limit.moderator", "join Pro 127.0.0.4", "perm Pro mideza.bypass.ban");
        // The helper's ban cap lies below 2 days but at or above 1 day, since the 1d tempban
        // further down succeeds.
        assertTrue(run("cmd Eve /tempban Bob 2d x").contains("That ban is longer than your rank allows."));
        assertTrue(run("cmd Eve /ban Bob x").contains("Your rank cannot ban permanently."));
        assertTrue(run("cmd Eve /tempban Mod 1h x").contains("That player ranks as high as you or higher."));
        assertTrue(run("cmd Eve /tempban Pro 1h x").contains("That player cannot be punished."));
        assertTrue(run("cmd Eve /tempban Bob 1d x -a").contains("[Eve] MideZa » Banned Bob for 1d: x"));
        // Only the one ban that went through counts against the helper's daily 5; the four refused
        // attempts do not.
        assertTrue(run("perm Eve mideza.check", "cmd Eve /mideza info").contains("Today: bans 1/5, kicks 0/20"));
    }

    @Test
    void eachPunishmentIsPostedToTheWebhookWhenEnabled() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back with getAddress to build the
        // webhook URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hook", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A 204 status with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        try {
            run("ban Bob griefing");
            // Before discord.enabled is set, nothing may arrive within 500 ms.
            assertTrue(bodies.poll(500, TimeUnit.MILLISECONDS) == null, "disabled: nothing posted");
            plugin.getConfig().set("discord.enabled", true);
            plugin.getConfig().set("discord.webhook-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/hook");
            run("ban Carl \"x-ray\"", "tempmute Dan 10m caps", "warn Eve rude");
            // One poll for each of the three punishments; the bodies are joined before matching,
            // so their order does not matter.
            String posted = bodies.poll(5, TimeUnit.SECONDS) + bodies.poll(5, TimeUnit.SECONDS)
                    + bodies.poll(5, TimeUnit.SECONDS);
            // The quotes around x-ray in Carl's reason arrive escaped inside the JSON content
            // string, and the warning line carries count and maximum, 1 of 3.
            assertTrue(posted.contains("{\"content\": \"Carl was banned permanently by CONSOLE: \\\"x-ray\\\"\"}"), posted);
            assertTrue(posted.contains("Dan was muted for 10m by CONSOLE: caps"), posted);
            assertTrue(posted.contains("Eve was warned by CONSOLE (1/3): rude"), posted);
        } finally {
            http.stop(0);
        }
        // Nothing is expected to listen on port 1 of the loopback address, so the post for Fay
        // fails.
        plugin.getConfig().set("discord.webhook-url", "http://127.0.0.1:1/closed");
        run("ban Fay x");
        server.stop();
        // The failed post only appears as a WARNING line in the server output.
        assertTrue(output().contains("[WARNING] [MideZa] Discord webhook failed for ban"), "a failed post is logged");
    }
}
