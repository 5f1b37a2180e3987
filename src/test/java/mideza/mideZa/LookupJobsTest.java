/*
 * Exercises the read and bookkeeping commands through console lines: warnings and their automatic
 * escalation, history, the checkban summary, paged ban and mute lists, accounts sharing an
 * address, the admin command, and tab completion. Each test issues punishments first to create the
 * state its lookup reads. Results are checked against the exact printed wording.
 */
package mideza.mideZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Jobs 12 to 17 and 22: warnings, history, check, lists, dupeip, /mideza and tab completion. */
class LookupJobsTest extends PluginTest {

    @Test
    void warnChecksClearsAndEscalates() {
        run("join Bob 127.0.0.5");
        assertTrue(run("warn Bob rude").contains("Warned Bob (1/3): rude"));
        assertTrue(run("warn check Bob").contains("Bob has 1/3 warnings."));
        assertTrue(run("warn clear Bob").contains("Cleared the warnings of Bob."));
        run("warn Bob rude");
        // The second warning triggers the escalation step, which mutes for 1h with an automatic
        // reason that carries the warning number.
        String second = run("warn Bob again");
        assertTrue(second.contains("Muted Bob for 1h: Automatic #2: again")
                && second.contains("Bob reached 2 warnings: tempmute"), second);
        // The third warning bans Bob, and the counter then reads 0/3, so reaching the ban resets
        // the warnings.
        String third = run("warn Bob third");
        assertTrue(third.contains("[Bob kicked] You are banned"), third);
        assertTrue(run("warn check Bob").contains("Bob has 0/3 warnings."));
    }

    @Test
    void historyListsWhatWasDoneToAPlayer() {
        assertTrue(run("history Bob").contains("No history for Bob."));
        // The unban is recorded as its own entry, giving two entries for one ban.
        run("ban Bob griefing", "unban Bob");
        String out = run("history Bob");
        assertTrue(out.contains("History » Bob (2)"), out);
        assertTrue(out.contains("Ban by CONSOLE") && out.contains("griefing") && out.contains("Unban by CONSOLE"));
    }

    @Test
    void checkbanShowsBanMuteWarnsAddressAndHistoryCount() {
        // Bob quits before the punishments, so his data comes from the stored record; three
        // actions give three history entries.
        run("join Bob 127.0.0.5", "quit Bob", "ban Bob griefing", "mute Bob spam", "warn Bob rude");
        String out = run("checkban Bob");
        for (String part : new String[]{"Check » Bob", "Banned: Ban by CONSOLE", "Reason: griefing",
                "Muted: Mute by CONSOLE", "shadow: no", "Warnings: 1/3", "Last address: 127.0.0.5", "History entries: 3"}) {
            assertTrue(out.contains(part), part + " in " + out);
        }
        assertTrue(run("checkban Carl").contains("Carl is not banned."));
    }

    @Test
    void banlistAndMutelistPage() {
        // With a page size of 1, two bans span two pages, so page 2 holds exactly one entry.
        plugin.getConfig().set("settings.list-page-size", 1);
        run("ban Bob a", "ban Carl b", "mute Dan c");
        String page = run("banlist 2");
        assertTrue(page.contains("Bans (2) page 2/2") && page.contains("Page 2/2 - /banlist <page>"), page);
        assertEquals(1, page.lines().filter(l -> l.contains("Ban by CONSOLE")).count());
        String mutes = run("mutelist");
        assertTrue(mutes.contains("Mutes (1) page 1/1") && mutes.contains("Dan Mute by CONSOLE, permanent, shadow no: c"), mutes);
        // run returns the output of both lines, so the unmute's own reply is part of the checked
        // string.
        assertTrue(run("unmute Dan", "mutelist").contains("No active mutes."));
    }

    @Test
    void dupeipListsAccountsOnAnAddressWithTheirStatus() {
        run("join Bob 127.0.0.5", "join Carl 127.0.0.5", "quit Carl", "join Dan 127.0.0.5", "ban Dan x -a",
                "join Eve 127.0.0.8");
        String out = run("dupeip Bob");
        assertTrue(out.contains("Accounts on 127.0.0.5 (Bob): 3"), out);
        assertTrue(out.contains("Bob - online") && out.contains("Carl - offline") && out.contains("Dan - banned"));
        // An address works in place of a name and is echoed in the parentheses.
        assertTrue(run("dupeip 127.0.0.5").contains("Accounts on 127.0.0.5 (127.0.0.5): 3"));
        assertTrue(run("dupeip Zed").contains("No address is known for that player."));
    }

    @Test
    void midezaHelpReloadInfoAndStats() throws Exception {
        assertTrue(run("mideza help").contains("/mideza gui | reload | info | stats"));
        Path messages = new File(dataFolder(), "messages.yml").toPath();
        // The prefix is edited on disk, so the reload reply shows messages.yml was read again.
        Files.writeString(messages, Files.readString(messages).replace("MideZa &#5A5A5A»", "Mod &#5A5A5A»"));
        assertTrue(run("mideza reload").contains("Mod » Config and messages reloaded."));
        // The console is shown the owner profile.
        assertTrue(run("mideza info").contains("Your limits » Owner"));
        run("ban Bob x");
        assertTrue(run("mideza stats").contains("Bans: 1 IP bans: 0 Mutes: 0"));
    }

    @Test
    void everyCommandCompletes() {
        // Zed and Yan never joined, so completions for unban and unmute can only come from active
        // punishments.
        run("join Alice 127.0.0.9", "join Bob 127.0.0.5", "ban Zed x", "mute Yan y");
        Map<String, String> expected = Map.ofEntries(
                Map.entry("ban B", "Bob"), Map.entry("tempban Bob 1", "1h, 12h, 1d, 14d"),
                Map.entry("ipban A", "Alice"), Map.entry("unban Z", "Zed"), Map.entry("kick ", "Alice, Bob"),
                Map.entry("mute Bob Ha", "Harassment"), Map.entry("tempmute Bob 3", "30m, 3d, 30d"),
                Map.entry("shadowmute Bob p", "permanent"), Map.entry("unmute ", "Yan"),
                Map.entry("history B", "Bob"), Map.entry("checkban A", "Alice"), Map.entry("mideza re", "reload"),
                Map.entry("warn c", "clear, check"), Map.entry("banlist ", "1, 2, 3"),
                Map.entry("mutelist 2", "2"), Map.entry("dupeip Bo", "Bob"));
        // Each expected list is followed by a newline, so it cannot match as the prefix of a
        // longer list.
        expected.forEach((line, completions) ->
                assertTrue(run("tab console " + line).contains("[CONSOLE tab] " + completions + "\n"), line));
    }
}
