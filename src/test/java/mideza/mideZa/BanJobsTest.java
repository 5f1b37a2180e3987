/*
 * Drives the plug-in through console lines and checks the printed output for startup, autosave,
 * bans, refused logins, unbans and kicks. Each test starts on a fresh data folder, so the players
 * it joins and the punishments it issues are the only state it sees. Results are matched against
 * bracketed prefixes in the output, such as a player's name for chat or a kicked or refused
 * marker.
 */
package mideza.mideZa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 1 to 7: start and stop, bans, logins of banned players, unbans and kicks. */
class BanJobsTest extends PluginTest {

    @Test
    void enableCopiesFilesBindsCommandsAutosavesAndRestoresDataAfterRestart() throws Exception {
        assertTrue(new File(dataFolder(), "config.yml").isFile());
        assertTrue(new File(dataFolder(), "messages.yml").isFile());
        for (String command : List.of("ban", "tempban", "ipban", "unban", "kick", "mute", "tempmute",
                "shadowmute", "unmute", "history", "checkban", "mideza", "warn", "banlist", "mutelist", "dupeip")) {
            // The command name is the assertion message, so a failure names the command that was
            // not bound.
            assertFalse(run(command).contains("Unknown command"), command);
        }
        run("join Bob 127.0.0.5");
        File players = new File(dataFolder(), "data/players.yml");
        // Confirms that joining alone does not write Bob out, so his later appearance can be
        // credited to the autosave.
        assertFalse(players.exists() && Files.readString(players.toPath()).contains("Bob"));
        // 5 * 60 * 20 = 6000 ticks, five minutes of server time at 20 ticks a second.
        tick(5 * 60 * 20);
        // The file is polled up to 50 times, 100 ms apart, about five seconds, in case the write
        // completes after tick returns.
        for (int i = 0; i < 50 && !(players.exists() && Files.readString(players.toPath()).contains("Bob")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(players.toPath()).contains("Bob"), "autosave wrote players.yml");

        // A ban, a mute and a warning are all stored before the restart, so the reload can be
        // checked for each kind; Carl and Dan are offline targets.
        run("ban Bob griefing -a", "mute Carl spam", "warn Dan rude");
        String enable = restart();
        // The enable summary counts one ban, no address bans and one mute; the warning is not part
        // of it and is checked separately below.
        assertTrue(enable.contains("Bans: 1 | IP: 0 | Mutes: 1"), enable);
        assertTrue(run("join Bob 127.0.0.5").contains("[Bob refused]"));
        assertTrue(run("checkban Carl").contains("Muted: Mute"));
        assertTrue(run("warn check Dan").contains("Dan has 1/3 warnings"));
        assertTrue(run("history Bob").contains("griefing"));
    }

    @Test
    void banLiftsAnOnlinePlayerThenKicksWithTheBanScreen() {
        run("join Alice 127.0.0.9", "op Alice", "join Bob 127.0.0.5", "join Carl 127.0.0.6");
        String out = run("ban Bob griefing");
        assertTrue(out.contains("[Alice] MideZa » Bob was banned by CONSOLE: griefing"), out);
        // Without a skip flag the ban shows a title and starts the lift rather than kicking at
        // once.
        assertTrue(out.contains("[Bob title] BANNED | Bob is lifted away"));
        assertFalse(out.contains("[Bob kicked]"));
        // 100 ticks, five seconds, lets the lift finish and end in the kick screen.
        String later = tick(100);
        assertTrue(later.contains("[Bob kicked] You are banned") && later.contains("[Bob kicked] Reason: griefing"), later);

        // With -s no staff broadcast reaches Alice, and the kick is already in the output of this
        // same run rather than after ticks.
        String quiet = run("ban Carl cheating -s -a");
        assertFalse(quiet.contains("[Alice]"), quiet);
        assertTrue(quiet.contains("[Carl kicked] You are banned"));
    }

    @Test
    void tempbanRefusesABadDurationAndExpires() throws Exception {
        assertTrue(run("tempban Bob soon spam").contains("Not a duration: soon"));
        assertTrue(run("tempban Bob 1s spam").contains("Banned Bob for 1s: spam"));
        assertTrue(run("join Bob 127.0.0.5").contains("[Bob refused]"));
        // Sleeping 1100 ms outlasts the one-second ban, so the next login must pass.
        Thread.sleep(1100);
        assertFalse(run("join Bob 127.0.0.5").contains("refused"));
    }

    @Test
    void ipbanKicksEveryoneOnTheAddressAndBansPlayersByName() {
        run("join Bob 127.0.0.5", "join Carl 127.0.0.5", "join Dan 127.0.0.6");
        String out = run("ipban 127.0.0.5 proxies");
        assertTrue(out.contains("[Bob kicked]") && out.contains("[Carl kicked]"), out);
        assertFalse(out.contains("[Dan kicked]"));
        assertTrue(run("join Eve 127.0.0.5").contains("[Eve refused]"));

        assertTrue(run("ipban Dan 1d alts -a").contains("[Dan kicked]"));
        assertTrue(run("join Fay 127.0.0.6").contains("[Fay refused]"));
    }

    @Test
    void loginOfABannedPlayerOrAddressIsRefusedAndStaffAreTold() {
        run("join Alice 127.0.0.9", "op Alice", "ban Bob griefing", "ipban 10.0.0.1 proxies");
        // tick(1) is appended so a staff notice delivered on the next tick is also captured.
        String out = run("join Bob 127.0.0.5") + tick(1);
        assertTrue(out.contains("[Bob refused] Reason: griefing"), out);
        assertTrue(out.contains("[Alice] MideZa » Bob tried to join from 127.0.0.5: Ban by CONSOLE"));
        String byAddress = run("join Carl 10.0.0.1") + tick(1);
        assertTrue(byAddress.contains("[Carl refused] Reason: proxies"), byAddress);
        assertTrue(byAddress.contains("Carl tried to join from 10.0.0.1: IP ban by CONSOLE"));
    }

    @Test
    void unbanLiftsAPlayerBanAndAnAddressBan() {
        run("ban Bob griefing", "ipban 10.0.0.1 proxies");
        assertTrue(run("unban Bob").contains("Unbanned Bob."));
        assertFalse(run("join Bob 127.0.0.5").contains("refused"));
        assertTrue(run("unban 10.0.0.1").contains("Unbanned address 10.0.0.1."));
        assertFalse(run("join Carl 10.0.0.1").contains("refused"));
        // A second unban of the same name reports that there is no ban to lift.
        assertTrue(run("unban Bob").contains("is not banned"));
    }

    @Test
    void kickIsForOnlinePlayersAndEndsTheLiftWithTheKickScreen() {
        // Kicking a name that is not online fails before any lift starts.
        assertTrue(run("kick Bob test").contains("Player not found"));
        run("join Bob 127.0.0.5");
        String out = run("kick Bob test");
        assertTrue(out.contains("[Bob title] KICKED"), out);
        assertFalse(out.contains("[Bob kicked]"));
        String later = tick(100);
        assertTrue(later.contains("[Bob kicked] You were kicked") && later.contains("[Bob kicked] Reason: test"), later);
        // After the lift Bob has been kicked, so chatting as him is refused.
        assertTrue(run("chat Bob hi").contains("is not online"));
    }
}
