/*
 * Pins the parsing helpers to concrete values: TimeUtil duration parsing and formatting, ArgUtil
 * flag extraction, PunishmentType lookup, and EffectUtil's mapping of old and new effect names.
 * Most checks call the static helpers directly. One drives the tempmute command to see how a bad
 * or zero duration is reported.
 */
package mideza.mideZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mideza.mideZa.model.PunishmentType;
import mideza.mideZa.util.ArgUtil;
import mideza.mideZa.util.EffectUtil;
import mideza.mideZa.util.TimeUtil;

import java.util.concurrent.TimeUnit;

import org.bukkit.Particle;
import org.junit.jupiter.api.Test;

/** Durations, flags, type ids and effect names. */
class ParsingRulesTest extends PluginTest {

    @Test
    void parseDurationSumsUnitsAndKnowsPermanentAndJunk() {
        // 1d 2h is 26 hours, 26 × 3,600,000 = 93,600,000 ms.
        assertEquals(93_600_000L, TimeUtil.parseDuration("1d 2h"));
        // mo counts as 30 days, and units may run together without spaces.
        assertEquals(TimeUnit.DAYS.toMillis(30) + TimeUnit.MINUTES.toMillis(5), TimeUtil.parseDuration("1mo5m"));
        // Y counts 365 days and w 7, so 1Y 2w is 379 days, plus 3000 ms for 3sec; the units ignore
        // case.
        assertEquals(TimeUnit.DAYS.toMillis(365 + 14) + 3000, TimeUtil.parseDuration("1Y 2w 3sec"));
        // An unknown unit is skipped: 1x adds nothing, and only 2h, 7,200,000 ms, remains.
        assertEquals(7_200_000L, TimeUtil.parseDuration("1x2h"));
        for (String permanent : new String[]{"perm", "Permanent", "-1", "forever"}) {
            assertEquals(-1L, TimeUtil.parseDuration(permanent), permanent);
        }
        for (String junk : new String[]{"soon", "", "  ", null}) {
            // Unparseable, blank and null input all give 0 rather than throwing.
            assertEquals(0L, TimeUtil.parseDuration(junk), junk);
        }
    }

    @Test
    void formatDurationAndRemaining() {
        assertEquals("1d 2h", TimeUtil.formatDuration(93_600_000L));
        assertEquals("1h 1m 1s", TimeUtil.formatDuration(3_661_000L));
        // 999 ms shows as 0s, since whole seconds are the smallest unit printed.
        assertEquals("0s", TimeUtil.formatDuration(999));
        assertEquals("permanent", TimeUtil.formatDuration(-1));
        assertEquals("permanent", TimeUtil.formatRemaining(-1));
        assertEquals("expired", TimeUtil.formatRemaining(System.currentTimeMillis() - 1));
        // 90,500 ms ahead prints 1m 30s; the fraction is dropped, so the moment between computing
        // now and the call cannot change the result.
        assertEquals("1m 30s", TimeUtil.formatRemaining(System.currentTimeMillis() + 90_500));
    }

    @Test
    void flagsAreTakenOutWhereverTheyStand() {
        // Flags ignore case, may use one or two dashes, and are removed from any position while
        // the other arguments keep their order.
        ArgUtil.Parsed parsed = ArgUtil.parseFlags(new String[]{"Bob", "-S", "spam", "--noanim", "x"});
        assertTrue(parsed.silent && parsed.noAnim);
        assertArrayEquals(new String[]{"Bob", "spam", "x"}, parsed.args);
        // Null arguments give an empty result with both flags off rather than an exception.
        ArgUtil.Parsed none = ArgUtil.parseFlags(null);
        assertFalse(none.silent || none.noAnim);
        assertEquals(0, none.args.length);
    }

    @Test
    void aBadDurationIsReportedOnceAndZeroIsADuration() {
        String bad = run("tempmute Bob 5q spam");
        // Splitting with limit -1 counts occurrences, so the bad duration must be reported exactly
        // once.
        assertEquals(1, bad.split("Not a duration: 5q", -1).length - 1, bad);
        assertFalse(bad.contains("Muted"));
        // An explicit 0 is accepted as a duration even though junk text also parses to 0, so the
        // command tells the two apart.
        assertTrue(run("tempmute Bob 0 spam").contains("Muted Bob for 0s: spam"));
    }

    @Test
    void punishmentTypesByIdOrName() {
        assertEquals(PunishmentType.TEMP_BAN, PunishmentType.fromId("tempban"));
        // Both the joined and the underscored form map to TEMP_BAN, and the lookup ignores case.
        assertEquals(PunishmentType.TEMP_BAN, PunishmentType.fromId("temp_ban"));
        assertEquals(PunishmentType.SHADOW_MUTE, PunishmentType.fromId("SHADOWMUTE"));
        assertNull(PunishmentType.fromId("jail"));
        assertNull(PunishmentType.fromId(null));
        assertTrue(PunishmentType.TEMP_IP_BAN.isBan() && PunishmentType.TEMP_IP_BAN.isIp());
        assertEquals("Temporary ban", PunishmentType.TEMP_BAN.getDisplay());
    }

    @Test
    void effectsResolveOldAndNewNames() {
        // Old particle names map to their current constants, and the name is trimmed and
        // case-folded first.
        assertEquals(Particle.WITCH, EffectUtil.particle("SPELL_WITCH"));
        assertEquals(Particle.WITCH, EffectUtil.particle(" witch "));
        assertEquals(Particle.EXPLOSION, EffectUtil.particle("EXPLOSION_LARGE"));
        assertEquals(Particle.POOF, EffectUtil.particle("explosion_normal"));
        assertNull(EffectUtil.particle("RAINBOW"));
        assertNull(EffectUtil.particle(""));
        assertNull(EffectUtil.sound("NO_SUCH_SOUND"));
        // Given two names, the potion lookup yields SLOWNESS; with an unknown name and a null
        // second one it yields null.
        assertEquals("SLOWNESS", EffectUtil.potion("SLOW", "SLOWNESS").getName());
        assertNull(EffectUtil.potion("FLIGHT", null));
    }
}
