/*
 * Checks the ban, mute, command-blocking and warning-escalation rules, partly by calling
 * BanManager and MuteManager directly and reading the error code of the result, and partly by
 * feeding command lines through the inherited run helper and searching the text it returns.
 * Several tests change config values with plugin.getConfig().set part-way through, and the
 * outcomes that follow show that the new value applies to later actions without a restart. Stored
 * state is read back through plugin.getStorage() and the managers' active-entry lookups, keyed by
 * the UUID that player() gives for a name.
 */
package mideza.mideZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mideza.mideZa.manager.MuteManager;
import mideza.mideZa.model.BanEntry;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.model.PunishmentType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;

/** BanManager and MuteManager outcomes, blocked commands and warning escalation. */
class PunishmentRulesTest extends PluginTest {

    /**
     * The tests rely on a name giving the same UUID every time, since state written by commands
     * naming Bob is later read back with player("Bob").getUniqueId().
     */
    private static OfflinePlayer player(String name) {
        return Bukkit.getOfflinePlayer(name);
    }

    @Test
    void banOutcomesForUnknownAddressesRepeatsAndReplacements() {
        // Zed never joins in this test, so no address is on record for him, and the ban call with
        // its last argument true fails with no-ip.
        assertEquals("no-ip", plugin.getBanManager()
                .ban(Bukkit.getConsoleSender(), player("Zed"), "x", -1, true).getError());
        run("ipban 10.0.0.1 proxies");
        // Banning an address that already has a ban gives already-banned instead of replacing it,
        // and a three-part address is turned away with invalid-ip.
        assertEquals("already-banned", plugin.getBanManager()
                .banIp(Bukkit.getConsoleSender(), "10.0.0.1", "again", -1, false, false).getError());
        assertEquals("invalid-ip", plugin.getBanManager()
                .banIp(Bukkit.getConsoleSender(), "10.0.0", "x", -1, false, false).getError());

        // A permanent ban over Bob's running tempban replaces it: the active entry carries the
        // second reason and is permanent, and banlist counts 2, which fits one entry for Bob plus
        // the address ban above.
        run("tempban Bob 1h first", "ban Bob second");
        BanEntry ban = plugin.getBanManager().getActiveBan(player("Bob").getUniqueId()).orElseThrow();
        assertEquals("second", ban.getReason());
        assertTrue(ban.isPermanent());
        assertTrue(run("banlist").contains("Bans (2)"));
    }

    @Test
    void unbanLiftsTheAddressBanTiedToThePlayerAlsoAfterARestart() throws Exception {
        run("join Bob 127.0.0.5", "ipban Bob spam -a");
        assertTrue(run("unban Bob").contains("Unbanned Bob."));
        assertTrue(plugin.getStorage().getBans().isEmpty());
        assertFalse(run("join Carl 127.0.0.5").contains("refused"));
        run("quit Carl", "join Dan 127.0.0.7", "ipban Dan spam -a");
        restart();
        assertTrue(run("join Dan 127.0.0.8").contains("[Dan refused]"));
        assertTrue(run("unban Dan").contains("Unbanned Dan."));
        assertFalse(run("join Dan 127.0.0.7").contains("refused"));
        // Unbanning by the address itself must clear both Dan's address ban and his own ban,
        // leaving both stores empty.
        run("ipban Dan again -a", "unban 127.0.0.7");
        assertTrue(plugin.getStorage().getBans().isEmpty() && plugin.getStorage().getIpBans().isEmpty());
    }

    @Test
    void muteRefusesBypassAndRankAndAnOfflineTargetSkipsBoth() {
        // Pro holds the mute bypass, Eve the helper limit and Mod the moderator limit; the checks
        // below rely on the moderator limit ranking above the helper one.
        run("join Pro 127.0.0.4", "perm Pro mideza.bypass.mute", "join Eve 127.0.0.2",
                "perm Eve mideza.limit.helper", "join Mod 127.0.0.3", "perm Mod mideza.limit.moderator");
        MuteManager mutes = plugin.getMuteManager();
        // Even the console gets bypass when muting a holder of mideza.bypass.mute.
        assertEquals("bypass", mutes.mute(Bukkit.getConsoleSender(), player("Pro"), "x", 1000, false).getError());
        // Eve cannot mute Mod while he is online because he ranks higher, yet the same call
        // succeeds once he has quit, so an offline target is not checked for rank.
        assertEquals("higher-rank", mutes.mute(Bukkit.getPlayerExact("Eve"), player("Mod"), "x", 1000, false).getError());
        run("quit Mod");
        assertTrue(mutes.mute(Bukkit.getPlayerExact("Eve"), player("Mod"), "x", 1000, false).isSuccess());
        // As a helper Eve gets shadow-mute when asking for a shadow mute (last argument true), and
        // mute-duration for 7 hours (7 × 3_600_000 = 25_200_000 ms), so the helper's mute cap lies
        // below 7 hours.
        assertEquals("shadow-mute", mutes.mute(Bukkit.getPlayerExact("Eve"), player("Bob"), "x", 1000, true).getError());
        assertEquals("mute-duration", mutes.mute(Bukkit.getPlayerExact("Eve"), player("Bob"), "x", 7 * 3_600_000L, false).getError());
        // Mod rejoins holding mideza.bypass.protect while Pro, who still has the mute bypass, is
        // now a helper, and Mod's mute of Pro then succeeds.
        run("perm Mod mideza.bypass.protect", "join Mod 127.0.0.3", "perm Pro mideza.limit.helper");
        assertTrue(mutes.mute(Bukkit.getPlayerExact("Mod"), player("Pro"), "x", 1000, false).isSuccess());
    }

    @Test
    void onlyListedCommandLabelsAreBlockedForAMuteThatBlocksCommands() {
        MuteManager mutes = plugin.getMuteManager();
        // The only difference from chatOnly below is the last argument, which decides whether
        // commands are checked at all.
        MuteEntry blocking = new MuteEntry(UUID.randomUUID(), "Bob", "x", "CONSOLE", null,
                PunishmentType.MUTE, 0, -1, true, false, true);
        // Matching ignores case and a leading slash, looks only at the first word and strips a
        // namespace such as minecraft:, so /MSG, tell and /minecraft:me count, while /message, a
        // space after the slash and /me:x, whose label after the colon is x, do not.
        for (String cmd : List.of("/MSG Bob hi", "/msg", "tell Bob", "/minecraft:me")) {
            assertTrue(mutes.isCommandBlocked(cmd, blocking), cmd);
        }
        for (String cmd : List.of("/message Bob", "/ msg Bob", "/spawn", "/me:x")) {
            assertFalse(mutes.isCommandBlocked(cmd, blocking), cmd);
        }
        // A configured list replaces the built-in one instead of adding to it: with only spawn
        // listed, /msg passes, and setting an empty list brings /msg back under the block.
        plugin.getConfig().set("mute.blocked-commands", List.of("spawn"));
        assertTrue(mutes.isCommandBlocked("/spawn", blocking));
        assertFalse(mutes.isCommandBlocked("/msg", blocking));
        plugin.getConfig().set("mute.blocked-commands", List.of());
        assertTrue(mutes.isCommandBlocked("/msg", blocking));
        MuteEntry chatOnly = new MuteEntry(UUID.randomUUID(), "Bob", "x", "CONSOLE", null,
                PunishmentType.MUTE, 0, -1, true, false, false);
        // When the entry does not block commands, even a label on the list passes.
        assertFalse(mutes.isCommandBlocked("/msg", chatOnly));
    }

    @Test
    void escalationStepsKickMuteBanAndReset() {
        // The first step's at is not a number, so it is reported in the log as an invalid 'at'
        // value while the other steps still apply.
        plugin.getConfig().set("warns.escalation", List.of(
                Map.of("at", "x", "action", "ban"),
                Map.of("at", 1, "action", "kick"),
                Map.of("at", 2, "action", "mute", "duration", "0"),
                Map.of("at", 3, "action", "ban", "duration", "1h", "reset", true)));
        run("join Bob 127.0.0.5");
        // Warning 1 reaches the kick step, so Bob has to rejoin before the next warning.
        assertTrue(run("warn Bob a").contains("[Bob kicked] You were kicked"));
        assertTrue(output().contains("invalid 'at' value 'x'"));
        run("join Bob 127.0.0.5", "warn Bob b");
        UUID bob = player("Bob").getUniqueId();
        // Warning 2 reaches the mute step, whose duration "0" gives a one-hour mute (3_600_000 ms
        // between creation and expiry), not a zero-length or permanent one.
        MuteEntry mute = plugin.getMuteManager().getActiveMute(bob).orElseThrow();
        assertEquals(3_600_000L, mute.getExpiresAt() - mute.getCreatedAt());
        // Warning 3 ends in a permanent ban, and because the step has reset true, Bob's warning
        // count goes back to 0.
        assertTrue(run("warn Bob c").contains("[Bob kicked] You are banned"));
        assertTrue(plugin.getBanManager().getActiveBan(bob).orElseThrow().isPermanent());
        assertEquals(0, plugin.getStorage().getWarns(bob));
    }

    @Test
    void withoutStepsEveryWarningFromMaxOnBansForTheDefaultTime() {
        // With no escalation steps, warns.max and warns.default-ban decide: the second warning
        // bans for 7_200_000 ms (2 h), with a reason built from the count and that warning's
        // reason.
        plugin.getConfig().set("warns.escalation", List.of());
        plugin.getConfig().set("warns.max", 2);
        plugin.getConfig().set("warns.default-ban", "2h");
        plugin.getConfig().set("warns.reset-on-ban", false);
        run("warn Bob a");
        UUID bob = player("Bob").getUniqueId();
        assertFalse(plugin.getBanManager().isBanned(bob));
        run("warn Bob b");
        BanEntry ban = plugin.getBanManager().getActiveBan(bob).orElseThrow();
        assertEquals(7_200_000L, ban.getExpiresAt() - ban.getCreatedAt());
        assertEquals("Automatic: 2 warnings (b)", ban.getReason());
        // With reset-on-ban false the count is kept, so a third warning after the unban makes 3,
        // still at or above the max of 2, and bans again.
        run("unban Bob", "warn Bob c");
        assertEquals(3, plugin.getStorage().getWarns(bob));
        assertTrue(plugin.getBanManager().isBanned(bob));
    }
}
