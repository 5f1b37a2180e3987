/*
 * Keeps a Bukkit plugin's moderation data in concurrent in-memory collections and writes each
 * group to its own YAML file under the plugin's data folder. That data is bans, IP bans, mutes,
 * punishment history, per-staff daily action counts and per-player name, IP and warn records.
 * load() replaces memory with the contents of the five files. The put, remove and record methods
 * change the collections and set a per-file dirty flag, and saveAll() writes only the groups whose
 * flag is set, while saveAll(true) writes all of them. Each save rebuilds its whole file from
 * memory. IP keys are normalized by stripping a port, and usage counts are dropped whenever the
 * calendar date moves past usageDay.
 */
package mideza.mideZa.storage;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.BanEntry;
import mideza.mideZa.model.HistoryEntry;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.model.PunishmentType;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns all persisted moderation state. The collection getters return the live maps and list, so a
 * change made through them is seen by every reader but sets no dirty flag; the put, remove and
 * record methods below set the flag.
 */
public class DataStorage {

    private final MideZa plugin;
    private final File bansFile;
    private final File mutesFile;
    private final File historyFile;
    private final File usageFile;
    private final File playersFile;

    /**
     * Keyed by player UUID. Besides ordinary bans it also holds IP-type entries that name a
     * player, because putBan files those under both maps.
     */
    private final Map<UUID, BanEntry> bans = new ConcurrentHashMap<>();
    /**
     * Keyed by the address after normalizeIp, so a lookup must normalize its address the same way
     * to match.
     */
    private final Map<String, BanEntry> ipBans = new ConcurrentHashMap<>();
    private final Map<UUID, MuteEntry> mutes = new ConcurrentHashMap<>();
    /**
     * Oldest entry first. loadHistory restores file order and addHistory appends and trims from
     * index 0. Iterating it needs its own lock, as saveHistory and getHistoryFor take.
     */
    private final List<HistoryEntry> history = Collections.synchronizedList(new ArrayList<>());
    /**
     * Lower-cased staff name, then action, then count for the day in usageDay.
     */
    private final Map<String, Map<String, Integer>> dailyUsage = new ConcurrentHashMap<>();
    // The day whose counts dailyUsage holds.
    private volatile String usageDay = todayKey();
    /**
     * The three per-player maps are filled independently, so a UUID may appear in any subset of
     * them; savePlayers writes the union of their keys.
     */
    private final Map<UUID, String> lastIps = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> warns = new ConcurrentHashMap<>();
    private final Map<UUID, String> lastNames = new ConcurrentHashMap<>();

    /**
     * Set by mutators and cleared at the start of the matching save, before writing. A change that
     * arrives during the write sets the flag again, so it is written by the next unforced save.
     */
    private volatile boolean bansDirty;
    private volatile boolean mutesDirty;
    private volatile boolean historyDirty;
    private volatile boolean usageDirty;
    private volatile boolean playersDirty;

    /**
     * Only builds the file handles and creates the data directory; nothing is read until load() is
     * called.
     */
    public DataStorage(MideZa plugin) {
        this.plugin = plugin;
        File dataDir = new File(plugin.getDataFolder(), "data");
        if (!dataDir.exists())
            dataDir.mkdirs();
        this.bansFile = new File(dataDir, "bans.yml");
        this.mutesFile = new File(dataDir, "mutes.yml");
        this.historyFile = new File(dataDir, "history.yml");
        this.usageFile = new File(dataDir, "usage.yml");
        this.playersFile = new File(dataDir, "players.yml");
    }

    /**
     * Each loader clears its collections first, so this replaces memory rather than merging. The
     * loaders fill the maps directly without setting flags, and the flags are reset at the end so
     * freshly loaded data is not written back by the next unforced save.
     */
    public void load() {
        loadBans();
        loadMutes();
        loadHistory();
        loadUsage();
        loadPlayers();
        bansDirty = mutesDirty = historyDirty = usageDirty = playersDirty = false;
    }

    public void saveAll() {
        saveAll(false);
    }

    /**
     * With force set, all five files are rewritten even if nothing changed since the last save.
     */
    public void saveAll(boolean force) {
        saveBans(force);
        saveMutes(force);
        saveHistory(force);
        saveUsage(force);
        savePlayers(force);
    }

    // ---------------------------------------------------------- players

    private void loadPlayers() {
        lastIps.clear();
        warns.clear();
        lastNames.clear();
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(playersFile);
        ConfigurationSection section = cfg.getConfigurationSection("players");
        if (section == null)
            return;
        // Keys are UUID strings. A key that is not a valid UUID throws inside the try, is logged
        // and skipped, and the remaining players still load.
        for (String key : section.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                ConfigurationSection s = section.getConfigurationSection(key);
                if (s == null)
                    continue;
                if (s.contains("ip"))
                    lastIps.put(uuid, normalizeIp(s.getString("ip")));
                if (s.contains("warns"))
                    warns.put(uuid, s.getInt("warns"));
                if (s.contains("name"))
                    lastNames.put(uuid, s.getString("name"));
            } catch (Exception ex) {
                plugin.getLogger().log(Level.WARNING, "Failed to load player data " + key, ex);
            }
        }
    }

    public void savePlayers() {
        savePlayers(false);
    }

    /**
     * The flag is checked first, so an unforced call with no pending change does no file I/O at
     * all.
     */
    public void savePlayers(boolean force) {
        if (!force && !playersDirty)
            return;
        playersDirty = false;
        FileConfiguration cfg = new YamlConfiguration();
        // The union makes sure a player known only by a name, or only by a warn count, still gets
        // a section. A UUID with a name and nothing else is written as players.<uuid>.name alone.
        Set<UUID> all = new HashSet<>();
        all.addAll(lastIps.keySet());
        all.addAll(warns.keySet());
        all.addAll(lastNames.keySet());
        for (UUID uuid : all) {
            String path = "players." + uuid;
            if (lastIps.containsKey(uuid))
                cfg.set(path + ".ip", lastIps.get(uuid));
            if (warns.containsKey(uuid))
                cfg.set(path + ".warns", warns.get(uuid));
            if (lastNames.containsKey(uuid))
                cfg.set(path + ".name", lastNames.get(uuid));
        }
        try {
            cfg.save(playersFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save players.yml", e);
        }
    }

    /** Records the latest name and IP of a player. */
    public void rememberPlayer(UUID uuid, String name, String ip) {
        if (uuid == null)
            return;
        boolean changed = false;
        if (name != null) {
            lastNames.put(uuid, name);
            changed = true;
        }
        if (ip != null && !ip.isBlank()) {
            lastIps.put(uuid, normalizeIp(ip));
            changed = true;
        }
        if (changed)
            playersDirty = true;
    }

    /**
     * Builds a new map, so callers may change it freely. Names from lastNames win; putIfAbsent
     * only fills in UUIDs not yet present, taking names from bans, then IP bans, then mutes.
     */
    public Map<UUID, String> getKnownPlayers() {
        Map<UUID, String> map = new HashMap<>();
        for (Map.Entry<UUID, String> e : lastNames.entrySet())
            map.put(e.getKey(), e.getValue());
        for (BanEntry b : bans.values()) {
            if (b.getUuid() != null && b.getName() != null)
                map.putIfAbsent(b.getUuid(), b.getName());
        }
        for (BanEntry b : ipBans.values()) {
            if (b.getUuid() != null && b.getName() != null)
                map.putIfAbsent(b.getUuid(), b.getName());
        }
        for (MuteEntry m : mutes.values()) {
            if (m.getName() != null)
                map.putIfAbsent(m.getUuid(), m.getName());
        }
        return map;
    }

    public String getLastIp(UUID uuid) {
        return uuid == null ? null : lastIps.get(uuid);
    }

    /**
     * A player with no record reads as zero.
     */
    public int getWarns(UUID uuid) {
        return warns.getOrDefault(uuid, 0);
    }

    public int getWarnedCount() {
        return warns.size();
    }

    /**
     * Increments from the current count, so a player with 2 warns is stored and returned as 3.
     */
    public int addWarn(UUID uuid) {
        int next = getWarns(uuid) + 1;
        warns.put(uuid, next);
        playersDirty = true;
        return next;
    }

    public void clearWarns(UUID uuid) {
        if (warns.remove(uuid) != null)
            playersDirty = true;
    }

    /**
     * A zero or negative amount removes the record entirely, so the player leaves getWarnedCount
     * and drops out of players.yml at the next save.
     */
    public void setWarns(UUID uuid, int amount) {
        if (amount <= 0)
            clearWarns(uuid);
        else {
            warns.put(uuid, amount);
            playersDirty = true;
        }
    }

    public String getLastName(UUID uuid) {
        return lastNames.get(uuid);
    }

    private void loadBans() {
        bans.clear();
        ipBans.clear();
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(bansFile);
        ConfigurationSection section = cfg.getConfigurationSection("bans");
        if (section == null)
            return;
        // Section keys are only positions written by saveBans. Each entry is filed by its own
        // content, not by its key.
        for (String key : section.getKeys(false)) {
            ConfigurationSection s = section.getConfigurationSection(key);
            if (s == null)
                continue;
            // A malformed uuid or executor-uuid throws here; that one entry is logged and skipped.
            try {
                BanEntry entry = readBan(s);
                // Filed as putBan files it: an IP-type entry with an address goes into ipBans,
                // keyed by the normalized address, and any entry that names a player also goes
                // into bans under its UUID. Entries for which isValid() is false are not kept, so
                // the next save leaves them out of the file.
                if (entry.getType().isIp() && entry.getIp() != null) {
                    if (entry.isValid())
                        ipBans.put(normalizeIp(entry.getIp()), entry);
                }
                if (entry.getUuid() != null && entry.isValid()) {
                    bans.put(entry.getUuid(), entry);
                }
            } catch (Exception ex) {
                plugin.getLogger().log(Level.WARNING, "Failed to load ban " + key, ex);
            }
        }
    }

    /**
     * The uuid may be absent, which gives an IP-only entry. A missing type falls back to BAN, and
     * so does an unknown id, since fromId then returns null. Other defaults are created now,
     * expires -1, active true and server global.
     */
    private BanEntry readBan(ConfigurationSection s) {
        UUID uuid = s.getString("uuid") != null ? UUID.fromString(s.getString("uuid")) : null;
        UUID execUuid = s.getString("executor-uuid") != null ? UUID.fromString(s.getString("executor-uuid")) : null;
        PunishmentType type = PunishmentType.fromId(s.getString("type", "BAN"));
        if (type == null)
            type = PunishmentType.BAN;
        return new BanEntry(
                uuid,
                s.getString("name", "Unknown"),
                s.getString("ip"),
                s.getString("reason", "—"),
                s.getString("executor", "Console"),
                execUuid,
                type,
                s.getLong("created", System.currentTimeMillis()),
                s.getLong("expires", -1L),
                s.getBoolean("active", true),
                s.getString("server", "global"));
    }

    public void saveBans() {
        saveBans(false);
    }

    /**
     * Rewrites the whole file from memory, so entries removed from the maps disappear from disk.
     */
    public void saveBans(boolean force) {
        if (!force && !bansDirty)
            return;
        bansDirty = false;
        FileConfiguration cfg = new YamlConfiguration();
        int i = 0;
        // Uses a set because an IP ban that names a player is the same object in both maps, and it
        // must be written only once.
        Set<BanEntry> all = new HashSet<>();
        all.addAll(bans.values());
        all.addAll(ipBans.values());
        for (BanEntry entry : all) {
            // Numbering restarts at 0 on every save and has no link to the map keys.
            String path = "bans." + (i++);
            writeBan(cfg, path, entry);
        }
        try {
            cfg.save(bansFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save bans.yml", e);
        }
    }

    /**
     * uuid and executor-uuid are written only when present, which matches readBan treating a
     * missing key as null.
     */
    private void writeBan(FileConfiguration cfg, String path, BanEntry entry) {
        if (entry.getUuid() != null)
            cfg.set(path + ".uuid", entry.getUuid().toString());
        cfg.set(path + ".name", entry.getName());
        cfg.set(path + ".ip", entry.getIp());
        cfg.set(path + ".reason", entry.getReason());
        cfg.set(path + ".executor", entry.getExecutor());
        if (entry.getExecutorUuid() != null)
            cfg.set(path + ".executor-uuid", entry.getExecutorUuid().toString());
        cfg.set(path + ".type", entry.getType().getId());
        cfg.set(path + ".created", entry.getCreatedAt());
        cfg.set(path + ".expires", entry.getExpiresAt());
        cfg.set(path + ".active", entry.isActive());
        cfg.set(path + ".server", entry.getServer());
    }

    private void loadMutes() {
        mutes.clear();
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(mutesFile);
        ConfigurationSection section = cfg.getConfigurationSection("mutes");
        if (section == null)
            return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection s = section.getConfigurationSection(key);
            if (s == null)
                continue;
            try {
                // readMute requires a uuid, because UUID.fromString throws on null. A mute without
                // one is therefore logged and skipped.
                MuteEntry entry = readMute(s);
                if (entry.getUuid() != null && entry.isValid()) {
                    mutes.put(entry.getUuid(), entry);
                }
            } catch (Exception ex) {
                plugin.getLogger().log(Level.WARNING, "Failed to load mute " + key, ex);
            }
        }
    }

    /**
     * Defaults match readBan, plus shadow false and block-commands true. A missing or unknown type
     * becomes MUTE.
     */
    private MuteEntry readMute(ConfigurationSection s) {
        UUID uuid = UUID.fromString(s.getString("uuid"));
        UUID execUuid = s.getString("executor-uuid") != null ? UUID.fromString(s.getString("executor-uuid")) : null;
        PunishmentType type = PunishmentType.fromId(s.getString("type", "MUTE"));
        if (type == null)
            type = PunishmentType.MUTE;
        return new MuteEntry(
                uuid,
                s.getString("name", "Unknown"),
                s.getString("reason", "—"),
                s.getString("executor", "Console"),
                execUuid,
                type,
                s.getLong("created", System.currentTimeMillis()),
                s.getLong("expires", -1L),
                s.getBoolean("active", true),
                s.getBoolean("shadow", false),
                s.getBoolean("block-commands", true));
    }

    public void saveMutes() {
        saveMutes(false);
    }

    /**
     * Each mute is written under a fresh index starting from 0, and loadMutes refiles it by its
     * uuid field.
     */
    public void saveMutes(boolean force) {
        if (!force && !mutesDirty)
            return;
        mutesDirty = false;
        FileConfiguration cfg = new YamlConfiguration();
        int i = 0;
        for (MuteEntry entry : mutes.values()) {
            String path = "mutes." + (i++);
            cfg.set(path + ".uuid", entry.getUuid().toString());
            cfg.set(path + ".name", entry.getName());
            cfg.set(path + ".reason", entry.getReason());
            cfg.set(path + ".executor", entry.getExecutor());
            if (entry.getExecutorUuid() != null)
                cfg.set(path + ".executor-uuid", entry.getExecutorUuid().toString());
            cfg.set(path + ".type", entry.getType().getId());
            cfg.set(path + ".created", entry.getCreatedAt());
            cfg.set(path + ".expires", entry.getExpiresAt());
            cfg.set(path + ".active", entry.isActive());
            cfg.set(path + ".shadow", entry.isShadow());
            cfg.set(path + ".block-commands", entry.isBlockCommands());
        }
        try {
            cfg.save(mutesFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save mutes.yml", e);
        }
    }

    private void loadHistory() {
        history.clear();
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(historyFile);
        ConfigurationSection section = cfg.getConfigurationSection("history");
        if (section == null)
            return;
        List<String> keys = new ArrayList<>(section.getKeys(false));
        // Sorts keys as numbers so that "10" comes after "9", which a string sort would not do. A
        // non-numeric key counts as 0 and sorts at the front.
        keys.sort(Comparator.comparingInt(k -> {
            try {
                return Integer.parseInt(k);
            } catch (NumberFormatException e) {
                return 0;
            }
        }));
        for (String key : keys) {
            ConfigurationSection s = section.getConfigurationSection(key);
            if (s == null)
                continue;
            try {
                history.add(readHistory(s));
            } catch (Exception ex) {
                plugin.getLogger().log(Level.WARNING, "Failed to load history " + key, ex);
            }
        }
    }

    /**
     * A missing id gets a new random 8-character id on each load. It only becomes stable once a
     * save writes it back.
     */
    private HistoryEntry readHistory(ConfigurationSection s) {
        UUID target = s.getString("target-uuid") != null ? UUID.fromString(s.getString("target-uuid")) : null;
        UUID exec = s.getString("executor-uuid") != null ? UUID.fromString(s.getString("executor-uuid")) : null;
        PunishmentType type = PunishmentType.fromId(s.getString("type", "BAN"));
        if (type == null)
            type = PunishmentType.BAN;
        return new HistoryEntry(
                s.getString("id", UUID.randomUUID().toString().substring(0, 8)),
                target,
                s.getString("target", "Unknown"),
                s.getString("executor", "Console"),
                exec,
                type,
                s.getString("reason", "—"),
                s.getLong("created", System.currentTimeMillis()),
                s.getLong("duration", -1L),
                s.getString("ip"),
                s.getBoolean("active", true));
    }

    public void saveHistory() {
        saveHistory(false);
    }

    /**
     * Keeps only the newest max entries. With 5200 entries and max 5000, subList(200, 5200) is
     * copied under the lock and written outside it, so the file I/O does not block users of
     * history.
     */
    public void saveHistory(boolean force) {
        if (!force && !historyDirty)
            return;
        historyDirty = false;
        FileConfiguration cfg = new YamlConfiguration();
        int max = plugin.getConfig().getInt("settings.max-history", 5000);
        List<HistoryEntry> toSave;
        synchronized (history) {
            if (history.size() > max) {
                toSave = new ArrayList<>(history.subList(history.size() - max, history.size()));
            } else {
                toSave = new ArrayList<>(history);
            }
        }
        int i = 0;
        for (HistoryEntry entry : toSave) {
            // Renumbering from 0 in list order lets loadHistory's numeric sort restore the same
            // order, oldest first.
            String path = "history." + (i++);
            cfg.set(path + ".id", entry.getId());
            if (entry.getTargetUuid() != null)
                cfg.set(path + ".target-uuid", entry.getTargetUuid().toString());
            cfg.set(path + ".target", entry.getTargetName());
            cfg.set(path + ".executor", entry.getExecutor());
            if (entry.getExecutorUuid() != null)
                cfg.set(path + ".executor-uuid", entry.getExecutorUuid().toString());
            cfg.set(path + ".type", entry.getType().getId());
            cfg.set(path + ".reason", entry.getReason());
            cfg.set(path + ".created", entry.getCreatedAt());
            cfg.set(path + ".duration", entry.getDuration());
            cfg.set(path + ".ip", entry.getIp());
            cfg.set(path + ".active", entry.isActive());
        }
        try {
            cfg.save(historyFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save history.yml", e);
        }
    }

    /**
     * Reads only the section for today's date. Counts stored under any other date are ignored and
     * vanish at the next save, which writes today alone.
     */
    private void loadUsage() {
        dailyUsage.clear();
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(usageFile);
        String today = todayKey();
        usageDay = today;
        ConfigurationSection day = cfg.getConfigurationSection(today);
        if (day == null)
            return;
        for (String staff : day.getKeys(false)) {
            ConfigurationSection s = day.getConfigurationSection(staff);
            if (s == null)
                continue;
            Map<String, Integer> map = new ConcurrentHashMap<>();
            for (String action : s.getKeys(false)) {
                map.put(action, s.getInt(action));
            }
            // Staff names are lower-cased so that getUsage and incrementUsage match regardless of
            // case.
            dailyUsage.put(staff.toLowerCase(Locale.ROOT), map);
        }
    }

    public void saveUsage() {
        saveUsage(false);
    }

    /**
     * Calls rollUsage before writing, so counts from a previous day are never saved under today's
     * key. The file always holds at most one date section.
     */
    public void saveUsage(boolean force) {
        if (!force && !usageDirty)
            return;
        usageDirty = false;
        FileConfiguration cfg = new YamlConfiguration();
        String today = rollUsage();
        for (Map.Entry<String, Map<String, Integer>> e : dailyUsage.entrySet()) {
            for (Map.Entry<String, Integer> a : e.getValue().entrySet()) {
                cfg.set(today + "." + e.getKey() + "." + a.getKey(), a.getValue());
            }
        }
        try {
            cfg.save(usageFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save usage.yml", e);
        }
    }

    /**
     * Counts kept from an earlier day are dropped once the date changes, so the limits start again
     * at zero. Returns today's key.
     */
    private String rollUsage() {
        String today = todayKey();
        // Compares with the stored day on every read, increment and save, so the reset happens at
        // the first access after the date changes.
        if (!today.equals(usageDay)) {
            dailyUsage.clear();
            usageDay = today;
        }
        return today;
    }

    /**
     * ISO-8601 year-month-day text in the server's default time zone, used as the top-level key in
     * usage.yml.
     */
    public static String todayKey() {
        return LocalDate.now().toString();
    }

    // ----------------------------------------------------------------- ip

    /** Strips a port suffix like "1.2.3.4:12345" -> "1.2.3.4". */
    public static String normalizeIp(String ip) {
        // Null becomes an empty string, so callers never use a null map key.
        if (ip == null)
            return "";
        if (ip.contains(":")) {
            int idx = ip.lastIndexOf(':');
            // Plain IPv6 has many colons; only strip for a bracketed address or a single colon (port).
            if (ip.contains("]") || ip.chars().filter(c -> c == ':').count() == 1) {
                return ip.substring(0, idx);
            }
        }
        return ip;
    }

    public Map<UUID, BanEntry> getBans() {
        return bans;
    }

    public Map<String, BanEntry> getIpBans() {
        return ipBans;
    }

    public Map<UUID, MuteEntry> getMutes() {
        return mutes;
    }

    public List<HistoryEntry> getHistory() {
        return history;
    }

    /**
     * Appends outside the lock, then trims the oldest entries from index 0 under the lock until
     * the size is within max. With max 5000, the 5001st add drops the first entry. Lowering the
     * setting removes the excess on the next add.
     */
    public void addHistory(HistoryEntry entry) {
        history.add(entry);
        historyDirty = true;
        int max = plugin.getConfig().getInt("settings.max-history", 5000);
        synchronized (history) {
            while (history.size() > max)
                history.remove(0);
        }
    }

    /**
     * Matches by UUID or by case-insensitive name, and a null argument turns off its own test.
     * Returns a new list sorted newest first.
     */
    public List<HistoryEntry> getHistoryFor(UUID uuid, String name) {
        synchronized (history) {
            return history.stream()
                    .filter(h -> (uuid != null && uuid.equals(h.getTargetUuid())) ||
                            (name != null && name.equalsIgnoreCase(h.getTargetName())))
                    .sorted(Comparator.comparingLong(HistoryEntry::getCreatedAt).reversed())
                    .collect(Collectors.toList());
        }
    }

    /**
     * Rolls first, so a count left over from yesterday reads as 0 rather than carrying into today.
     */
    public int getUsage(String staffName, String action) {
        rollUsage();
        Map<String, Integer> map = dailyUsage.get(staffName.toLowerCase(Locale.ROOT));
        if (map == null)
            return 0;
        return map.getOrDefault(action, 0);
    }

    /**
     * merge adds 1 atomically per action and starts a missing count at 1, so the first use of an
     * action records 1.
     */
    public void incrementUsage(String staffName, String action) {
        rollUsage();
        dailyUsage
                .computeIfAbsent(staffName.toLowerCase(Locale.ROOT), k -> new ConcurrentHashMap<>())
                .merge(action, 1, Integer::sum);
        usageDirty = true;
    }

    /**
     * An IP-type entry with an address goes into ipBans, and any entry with a UUID goes into bans
     * whatever its type. Since bans holds one entry per UUID, an IP ban naming a player replaces
     * that player's ordinary ban in bans, and the reverse also holds.
     */
    public void putBan(BanEntry entry) {
        if (entry.getType().isIp() && entry.getIp() != null) {
            ipBans.put(normalizeIp(entry.getIp()), entry);
        }
        if (entry.getUuid() != null && !entry.getType().isIp()) {
            bans.put(entry.getUuid(), entry);
        }
        if (entry.getUuid() != null && entry.getType().isIp()) {
            bans.put(entry.getUuid(), entry);
        }
        bansDirty = true;
    }

    /**
     * Removes only from bans. An IP-type entry is also kept in ipBans and stays there until
     * removeIpBan is called with its address.
     */
    public void removeBan(UUID uuid) {
        if (bans.remove(uuid) != null)
            bansDirty = true;
    }

    public void removeIpBan(String ip) {
        if (ipBans.remove(normalizeIp(ip)) != null)
            bansDirty = true;
    }

    /**
     * One mute per UUID; a new mute replaces the current one.
     */
    public void putMute(MuteEntry entry) {
        mutes.put(entry.getUuid(), entry);
        mutesDirty = true;
    }

    public void removeMute(UUID uuid) {
        if (mutes.remove(uuid) != null)
            mutesDirty = true;
    }

    /**
     * The input is trimmed before checking. Any colon sends it to the IPv6 rule; otherwise it must
     * be IPv4 dotted form.
     */
    public static boolean isValidIp(String ip) {
        if (ip == null || ip.isBlank())
            return false;
        String s = ip.trim();
        if (s.contains(":")) {
            // IPv6: only hex digits and colons are accepted.
            return s.matches("(?i)[0-9a-f:]+") && s.matches("(?i).*:[0-9a-f:]*");
        }
        String[] parts = s.split("\\.");
        if (parts.length != 4)
            return false;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}"))
                return false;
            if (Integer.parseInt(part) > 255)
                return false;
        }
        return true;
    }
}
