/*
 * Checks DataStorage: the static address helpers, the cap on history length, which entries in
 * hand-written YAML survive loading, and per-staff daily usage counts across restarts. The load
 * and usage tests stop the plugin, write files under dataFolder()/data and start it again, so the
 * storage reads those files fresh.
 */
package mideza.mideZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mideza.mideZa.model.PunishmentType;
import mideza.mideZa.storage.DataStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** DataStorage: addresses, history cap, loading, daily usage. */
class StorageRulesTest extends PluginTest {

    @Test
    void addressesAreNormalizedAndValidated() {
        // A port is cut from an IPv4 address, a bracketed IPv6 address keeps its brackets when
        // only its port is cut, a bare ::1 is left alone, and null gives the empty string.
        assertEquals("1.2.3.4", DataStorage.normalizeIp("1.2.3.4:25565"));
        assertEquals("1.2.3.4", DataStorage.normalizeIp("1.2.3.4"));
        assertEquals("::1", DataStorage.normalizeIp("::1"));
        assertEquals("[::1]", DataStorage.normalizeIp("[::1]:25565"));
        assertEquals("", DataStorage.normalizeIp(null));
        // Surrounding spaces are accepted, and IPv4 needs exactly four numeric parts of 0 to 255.
        for (String ok : List.of("127.0.0.1", " 10.0.0.1 ", "::1", "fe80::1")) {
            assertTrue(DataStorage.isValidIp(ok), ok);
        }
        for (String bad : List.of("256.1.1.1", "1.2.3", "1.2.3.x", "abc", "", "1.2.3.4.5")) {
            assertFalse(DataStorage.isValidIp(bad), bad);
        }
    }

    @Test
    void historyKeepsOnlyTheNewestMaxHistoryEntries() throws Exception {
        // With a cap of 3 the four actions leave three and drop the oldest, the first ban, so
        // index 1 is ban b and index 2 the last unban.
        plugin.getConfig().set("settings.max-history", 3);
        run("ban Bob a", "unban Bob", "ban Bob b", "unban Bob");
        assertEquals(3, plugin.getStorage().getHistory().size());
        assertEquals("b", plugin.getStorage().getHistory().get(1).getReason());
        assertEquals(PunishmentType.UNBAN, plugin.getStorage().getHistory().get(2).getType());
    }

    @Test
    void loadDropsExpiredBansAndMutesAndSkipsBrokenOnes() throws Exception {
        stop();
        UUID old = UUID.randomUUID();
        UUID current = UUID.randomUUID();
        File data = new File(dataFolder(), "data");
        data.mkdirs();
        // Entry 0 expired at 2000 ms after the epoch, entry 2 has no valid UUID, and entry 3 is an
        // address ban keyed by ip.
        Files.writeString(new File(data, "bans.yml").toPath(), "bans:\n"
                + "  '0': {uuid: " + old + ", name: Old, type: TEMPBAN, created: 1000, expires: 2000}\n"
                + "  '1': {uuid: " + current + ", name: Cur, type: BAN, expires: -1}\n"
                + "  '2': {uuid: not-a-uuid, name: Bad}\n"
                + "  '3': {name: 10.0.0.1, ip: 10.0.0.1, type: IPBAN}\n");
        Files.writeString(new File(data, "mutes.yml").toPath(), "mutes:\n"
                + "  '0': {uuid: " + old + ", name: Old, type: TEMPMUTE, expires: 2000}\n"
                + "  '1': {uuid: " + current + ", name: Cur, type: SHADOWMUTE, expires: -1, shadow: true}\n");
        start();
        // Only the permanent ban stays in the UUID map; the broken entry is logged as Failed to
        // load ban 2, and the address ban goes to the IP map.
        assertEquals(List.of(current), List.copyOf(plugin.getStorage().getBans().keySet()));
        assertTrue(plugin.getStorage().getIpBans().containsKey("10.0.0.1"));
        assertEquals(List.of(current), List.copyOf(plugin.getStorage().getMutes().keySet()));
        // The shadow flag must survive loading.
        assertTrue(plugin.getStorage().getMutes().get(current).isShadow());
        assertTrue(output().contains("Failed to load ban 2"));
    }

    @Test
    void usageIsCountedPerStaffAndDay() throws Exception {
        run("join Eve 127.0.0.2", "perm Eve mideza.ban.temp", "perm Eve mideza.limit.helper",
                "cmd Eve /tempban Bob 1h a -a", "cmd Eve /tempban Carl 1h b -a");
        // Usage is looked up regardless of case, so EVE and eve both read Eve's 2 bans, before and
        // after the restart.
        assertEquals(2, plugin.getStorage().getUsage("EVE", "ban"));
        restart();
        assertEquals(2, plugin.getStorage().getUsage("eve", "ban"));
        assertEquals(0, plugin.getStorage().getUsage("eve", "kick"));
        stop();
        // A usage file holding 9 bans under an old day only, so today's ban count reads 0 after
        // the start.
        Files.writeString(new File(dataFolder(), "data/usage.yml").toPath(), "'2000-01-01':\n  eve:\n    ban: 9\n");
        start();
        assertEquals(0, plugin.getStorage().getUsage("eve", "ban"));
    }
}
