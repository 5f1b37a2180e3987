/*
 * Checks how LimitManager picks a limit profile for each sender, applies its duration caps and
 * daily counts, and how ProtectionUtil.canPunish compares ranks. The setup joins players with
 * different permission sets: one for each profile, plus one with none. The tests read those
 * profiles back through the running plugin's LimitManager. Daily counts are raised with track and
 * depend on the default time zone, which one test changes and then restores.
 */
package mideza.mideZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TimeZone;

import mideza.mideZa.manager.LimitManager;
import mideza.mideZa.model.LimitProfile;
import mideza.mideZa.util.ProtectionUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** LimitManager profiles and checks, and ProtectionUtil's rank rule. */
class LimitRulesTest extends PluginTest {

    private LimitManager limits;

    @BeforeEach
    void staff() {
        // Ada holds both the helper and the admin permission, so her resolved profile shows which
        // one takes precedence; Opp gets only op.
        run("join Hel 127.0.0.2", "perm Hel mideza.limit.helper",
                "join Ada 127.0.0.3", "perm Ada mideza.limit.helper", "perm Ada mideza.limit.admin",
                "join Opp 127.0.0.4", "op Opp", "join Bob 127.0.0.5");
        limits = plugin.getLimitManager();
    }

    private static Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    private String profile(Player p) {
        // A sender without a profile maps to "none", so the assertions can compare plain strings.
        return limits.resolve(p).map(LimitProfile::getKey).orElse("none");
    }

    @Test
    void theHeaviestHeldProfileWinsAndOpsAndConsoleAreOwner() {
        assertEquals("helper", profile(player("Hel")));
        assertEquals("admin", profile(player("Ada")));
        assertEquals("owner", profile(player("Opp")));
        assertEquals("none", profile(player("Bob")));
        assertEquals("owner", limits.resolve(Bukkit.getConsoleSender()).map(LimitProfile::getKey).orElse("none"));
        // Bob holds no limit permission, so the deny reason is no-rank.
        assertEquals("no-rank", limits.denyReason(player("Bob"), "ban"));
        run("join Zed 127.0.0.7");
        Player bob = player("Bob");
        long hour = 3_600_000L;
        // Kick, ban, address ban and mute all return the same no-rank error for an executor
        // without a profile.
        assertEquals("no-rank", plugin.getBanManager().kick(bob, player("Zed"), "x", false, true, false).getError());
        assertEquals("no-rank", plugin.getBanManager().ban(bob, player("Zed"), "x", hour, false).getError());
        assertEquals("no-rank", plugin.getBanManager().banIp(bob, "10.0.0.1", "x", hour, false, true).getError());
        assertEquals("no-rank", plugin.getMuteManager().mute(bob, player("Zed"), "x", hour, false).getError());
    }

    @Test
    void banChecksRefuseByRightDurationAndDailyQuota() {
        Player hel = player("Hel");
        long day = 86_400_000L;
        assertTrue(limits.canBan(hel, day, false, false));
        // One millisecond past a day is refused, so a day is the helper's inclusive ban cap.
        assertFalse(limits.canBan(hel, day + 1, false, false));
        // A permanent ban (-1 with the third argument true) is refused, and so is a short ban with
        // only the fourth argument set.
        assertFalse(limits.canBan(hel, -1, true, false));
        assertFalse(limits.canBan(hel, 1000, false, true));
        assertFalse(limits.canBan(player("Bob"), 1000, false, false));
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            // Five tracked bans use up the helper's daily ban count, so a sixth is refused.
            for (int i = 0; i < 5; i++) limits.track(hel, "ban");
            assertFalse(limits.canBan(hel, 1000, false, false));
            assertEquals("daily-ban", limits.denyReason(hel, "ban"));
            // The same moment is a day later at GMT+14, where the day's counts start again.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            // GMT-12 to GMT+14 is a 26-hour shift, which always puts the current instant on a
            // later date, so the check does not depend on the hour it runs.
            assertTrue(limits.canBan(hel, 1000, false, false));
        } finally {
            // Restoring the zone in finally keeps the change from leaking into other tests in the
            // same JVM.
            TimeZone.setDefault(zone);
        }
        // The admin accepts 30 days with the fourth argument set; the console, as owner, accepts a
        // permanent ban with both flags set.
        assertTrue(limits.canBan(player("Ada"), day * 30, false, true));
        assertTrue(limits.canBan(Bukkit.getConsoleSender(), -1, true, true));
    }

    @Test
    void muteAndKickChecksRefuseByRightDurationAndDailyQuota() {
        Player hel = player("Hel");
        // The helper's mute cap is six hours, 21,600,000 ms; one millisecond more is refused.
        assertTrue(limits.canMute(hel, 6 * 3_600_000L, false, false));
        assertFalse(limits.canMute(hel, 6 * 3_600_000L + 1, false, false));
        assertFalse(limits.canMute(hel, -1, true, false));
        assertFalse(limits.canMute(hel, 1000, false, true));
        assertTrue(limits.canMute(player("Ada"), -1, true, true));
        assertTrue(limits.canKick(hel));
        // Twenty tracked kicks exhaust the helper's kicks for the day, while Ada's count is
        // separate and still allows a kick.
        for (int i = 0; i < 20; i++) limits.track(hel, "kick");
        assertFalse(limits.canKick(hel));
        assertTrue(limits.canKick(player("Ada")));
    }

    @Test
    void onlyAHeavierRankMayPunishUnlessBypassOrSelfPunishIsAllowed() {
        Player hel = player("Hel");
        Player ada = player("Ada");
        assertTrue(ProtectionUtil.canPunish(plugin, ada, hel));
        // A helper cannot punish an admin, who holds the heavier rank.
        assertFalse(ProtectionUtil.canPunish(plugin, hel, ada));
        assertTrue(ProtectionUtil.canPunish(plugin, hel, player("Bob")));
        run("join Hal 127.0.0.6", "perm Hal mideza.limit.helper");
        // Equal rank is not enough: a helper punishing another helper is refused.
        assertFalse(ProtectionUtil.canPunish(plugin, hel, player("Hal")));
        run("perm Hel mideza.bypass.protect");
        // The bypass permission lets the helper act regardless of rank.
        assertTrue(ProtectionUtil.canPunish(plugin, hel, ada));
        assertFalse(ProtectionUtil.canPunish(plugin, ada, ada));
        // Self-punishment is refused until this config value is set at runtime, which takes effect
        // without a reload.
        plugin.getConfig().set("settings.allow-self-punish", true);
        assertTrue(ProtectionUtil.canPunish(plugin, ada, ada));
        assertTrue(ProtectionUtil.canPunish(plugin, Bukkit.getConsoleSender(), ada));
    }
}
