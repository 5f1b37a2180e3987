package mideza.mideZa.manager;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.BanEntry;
import mideza.mideZa.model.HistoryEntry;
import mideza.mideZa.model.PunishmentType;
import mideza.mideZa.storage.DataStorage;
import mideza.mideZa.util.ColorUtil;
import mideza.mideZa.util.DiscordNotifier;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.ProtectionUtil;
import mideza.mideZa.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Central manager for all Bans, IP Bans, Kicks and Unbans.
 * 
 * Every punishment flows through here: target resolution -> permission checks ->
 * limit checks -> storage update -> history logging -> broadcast -> kick screen.
 */
public class BanManager {

    private final MideZa plugin;

    public BanManager(MideZa plugin) {
        this.plugin = plugin;
    }

    // -------------------- QUERIES --------------------

    /** Returns an active ban for a UUID, if any (also prunes expired entries). */
    public Optional<BanEntry> getActiveBan(UUID uuid) {
        // Reading has a side effect: an expired entry is removed from storage here, so callers
        // only ever see bans that are still valid.
        BanEntry entry = plugin.getStorage().getBans().get(uuid);
        if (entry == null) return Optional.empty();
        if (!entry.isValid()) {
            plugin.getStorage().removeBan(uuid);
            return Optional.empty();
        }
        return Optional.of(entry);
    }

    /** Returns an active IP ban, if any. */
    public Optional<BanEntry> getActiveIpBan(String ip) {
        // A null IP is treated as "not banned" without touching storage.
        if (ip == null) return Optional.empty();
        BanEntry entry = plugin.getStorage().getIpBans().get(DataStorage.normalizeIp(ip));
        if (entry == null) return Optional.empty();
        if (!entry.isValid()) {
            plugin.getStorage().removeIpBan(ip);
            return Optional.empty();
        }
        return Optional.of(entry);
    }

    /**
     * Goes through getActiveBan, so checking a ban also prunes it once it has expired.
     */
    public boolean isBanned(UUID uuid) {
        return getActiveBan(uuid).isPresent();
    }

    // -------------------- BAN --------------------

    /**
     * Issues a ban (or IP ban) for an offline-safe target.
     *
     * @param executor sender executing the ban
     * @param target   offline player (UUID resolved)
     * @param reason   ban reason (null = default)
     * @param duration duration in ms; -1 = permanent
     * @param ipBan    true for IP ban
     * @return result containing the ban entry or an error message key
     */
    public Result ban(CommandSender executor, OfflinePlayer target, String reason,
                      long duration, boolean ipBan) {
        return ban(executor, target, reason, duration, ipBan, false, false, false);
    }

    /**
     * Issues a ban with silent mode and animation control.
     *
     * @param executor      sender executing the ban
     * @param target        offline player (UUID resolved)
     * @param reason        ban reason (null = default)
     * @param duration      duration in ms; -1 = permanent
     * @param ipBan         true for IP ban
     * @param silent        if true, skip broadcast
     * @param skipAnimation if true, skip the animation before kick
     * @return result containing the ban entry or an error message key
     */
    public Result ban(CommandSender executor, OfflinePlayer target, String reason,
                      long duration, boolean ipBan, boolean silent, boolean skipAnimation) {
        return ban(executor, target, reason, duration, ipBan, silent, skipAnimation, false);
    }
    
    /**
     * Issues a ban with silent mode, animation control, and limit bypass.
     *
     * @param executor      sender executing the ban
     * @param target        offline player (UUID resolved)
     * @param reason        ban reason (null = default)
     * @param duration      duration in ms; -1 = permanent
     * @param ipBan         true for IP ban
     * @param silent        if true, skip broadcast
     * @param skipAnimation if true, skip the animation before kick
     * @param ignoreLimits  if true, bypass rank limits and usage tracking
     * @return result containing the ban entry or an error message key
     */
    public Result ban(CommandSender executor, OfflinePlayer target, String reason,
                      long duration, boolean ipBan, boolean silent, boolean skipAnimation, boolean ignoreLimits) {
        // An OfflinePlayer with no known name is refused, since the name is stored on the entry
        // and shown in every message.
        if (target == null || target.getName() == null) {
            return Result.fail("not-found");
        }

        // Any negative duration counts as permanent, not only -1.
        boolean permanent = duration < 0;
        PunishmentType type;
        if (ipBan) type = permanent ? PunishmentType.IP_BAN : PunishmentType.TEMP_IP_BAN;
        else type = permanent ? PunishmentType.BAN : PunishmentType.TEMP_BAN;

        // Protection checks
        if (target.isOnline()) {
            Player onlineTarget = target.getPlayer();
            // Bypass permission
            if (onlineTarget != null && onlineTarget.hasPermission("mideza.bypass.ban")
                    && !(executor instanceof Player pe && pe.hasPermission("mideza.bypass.protect"))) {
                return Result.fail("bypass");
            }
            // Rank / weight hierarchy
            if (onlineTarget != null && !ProtectionUtil.canPunish(plugin, executor, onlineTarget)) {
                return Result.fail("higher-rank");
            }
        }

        // Limit checks
        if (!ignoreLimits && !plugin.getLimitManager().canBan(executor, duration, permanent, ipBan)) {
            if (plugin.getLimitManager().resolve(executor).isEmpty()) return Result.fail("no-rank");
            if (permanent) return Result.fail("perm-ban");
            if (ipBan) return Result.fail("ip-ban");
            long max = plugin.getLimitManager().maxBanDuration(executor);
            // A max of -1 means unlimited.
            if (max >= 0 && duration > max) return Result.fail("ban-duration");
            return Result.fail("daily-ban");
        }

        String ip = null;
        // For an online target the live address is used and recorded. An offline target falls back
        // to the last recorded IP, which may be null; this is stored even on a non-IP ban.
        if (target.isOnline() && target.getPlayer() != null && target.getPlayer().getAddress() != null) {
            ip = target.getPlayer().getAddress().getAddress().getHostAddress();
            plugin.getStorage().rememberPlayer(target.getUniqueId(), target.getName(), ip);
        } else {
            ip = plugin.getStorage().getLastIp(target.getUniqueId());
        }

        // Only an IP ban needs an address; a plain ban goes ahead with a null IP.
        if (ipBan && (ip == null || ip.isBlank())) {
            return Result.fail("no-ip");
        }

        long now = System.currentTimeMillis();
        // For example, now = 1,000,000 and duration = 3,600,000 gives expires = 4,600,000; -1
        // marks permanent.
        long expires = permanent ? -1 : now + duration;
        UUID execUuid = executor instanceof Player p ? p.getUniqueId() : null;
        String execName = executor.getName() != null ? executor.getName() : "Console";
        String finalReason = (reason != null && !reason.isBlank())
                ? reason
                : plugin.getConfig().getString("settings.default-reason", "Rule violation");

        BanEntry entry = new BanEntry(
            target.getUniqueId(),
            target.getName(),
            ip,
            finalReason,
            execName,
            execUuid,
            type,
            now,
            expires,
            true,
            plugin.getConfig().getString("settings.server-name", "global"));

        // Deactivate any existing ban
        getActiveBan(target.getUniqueId()).ifPresent(old -> plugin.getStorage().putBan(old.deactivate()));
        plugin.getStorage().putBan(entry);

        // History + usage
        plugin.getStorage().addHistory(new HistoryEntry(
            UUID.randomUUID().toString().substring(0, 8),
            target.getUniqueId(), target.getName(), execName, execUuid,
            type, finalReason, now, duration, ip, true));
        // ignoreLimits also leaves the executor's daily count unchanged.
        if (!ignoreLimits) {
            plugin.getLimitManager().track(executor, "ban");
        }
        // All saves run after every in-memory change; savePlayers is needed because rememberPlayer
        // may have updated the player record above.
        plugin.getStorage().saveBans();
        plugin.getStorage().saveHistory();
        plugin.getStorage().saveUsage();
        plugin.getStorage().savePlayers();

        // Notifications
        Map<String, String> ph = placeholders(target.getName(), execName, finalReason,
                duration, expires, type);
        
        // Only broadcast if not silent and config enables it
        if (!silent && plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            MessageUtil.broadcast(permanent ? "broadcast.ban" : "broadcast.tempban", ph);
        }
        // Discord is notified even when silent is set; silent only suppresses the in-game
        // broadcast.
        DiscordNotifier.send(plugin, ipBan
                ? (permanent ? "ipban" : "tempipban")
                : (permanent ? "ban" : "tempban"), ph);

        // Kick the player if online
        if (target.isOnline() && target.getPlayer() != null) {
            Player online = target.getPlayer();
            // Animation needs all three: the caller did not skip it, animations are enabled, and
            // on-ban is enabled.
            boolean animate = !skipAnimation && plugin.getConfig().getBoolean("animation.enabled", true)
                    && plugin.getConfig().getBoolean("animation.on-ban", true);

            Runnable kickAction = () -> {
                // Checked again at run time because the player may disconnect while the animation
                // plays.
                if (online.isOnline()) {
                    online.kickPlayer(buildBanScreen(entry));
                }
            };

            if (animate) {
                // The completion flag is ignored, so the kick happens whether or not the animation
                // finished.
                plugin.getAnimationManager().play(online, true, (completed) -> kickAction.run());
            } else {
                kickAction.run();
            }
        }

        // The executor is told about success right away, even while an animated kick is still
        // pending.
        MessageUtil.send(executor, permanent ? "success.ban" : "success.tempban", ph);
        return Result.ok(entry);
    }

    // -------------------- KICK --------------------

    /**
     * Kicks an online player with optional animation and silent mode.
     */
    public Result kick(CommandSender executor, Player target, String reason) {
        return kick(executor, target, reason, false, false, false);
    }

    /**
     * Kicks an online player with options.
     *
     * @param executor      the executor
     * @param target        the target player
     * @param reason        kick reason
     * @param silent        if true, skip broadcast
     * @param skipAnimation if true, skip the animation
     * @return result
     */
    public Result kick(CommandSender executor, Player target, String reason, boolean silent, boolean skipAnimation) {
        return kick(executor, target, reason, silent, skipAnimation, false);
    }
    
    /**
     * Kicks an online player with options and limit bypass.
     *
     * @param executor      the executor
     * @param target        the target player
     * @param reason        kick reason
     * @param silent        if true, skip broadcast
     * @param skipAnimation if true, skip the animation
     * @param ignoreLimits  if true, bypass rank limits and usage tracking
     * @return result
     */
    public Result kick(CommandSender executor, Player target, String reason, boolean silent, boolean skipAnimation, boolean ignoreLimits) {
        if (target == null) return Result.fail("not-found");
        // Same bypass rule as bans: only a Player executor with bypass.protect can kick a
        // protected target.
        if (target.hasPermission("mideza.bypass.kick")
                && !(executor instanceof Player pe && pe.hasPermission("mideza.bypass.protect"))) {
            return Result.fail("bypass");
        }
        if (!ProtectionUtil.canPunish(plugin, executor, target)) {
            return Result.fail("higher-rank");
        }
        if (!ignoreLimits && !plugin.getLimitManager().canKick(executor)) {
            if (plugin.getLimitManager().resolve(executor).isEmpty()) return Result.fail("no-rank");
            return Result.fail("daily-kick");
        }

        String finalReason = (reason == null || reason.isBlank())
                ? plugin.getConfig().getString("settings.default-reason", "Rule violation")
                : reason;
        String execName = executor.getName() != null ? executor.getName() : "Console";
        UUID execUuid = executor instanceof Player p ? p.getUniqueId() : null;
        long now = System.currentTimeMillis();

        // A kick stores duration 0 and no IP, and is recorded as not active.
        plugin.getStorage().addHistory(new HistoryEntry(
            UUID.randomUUID().toString().substring(0, 8),
            target.getUniqueId(), target.getName(), execName, execUuid,
            PunishmentType.KICK, finalReason, now, 0, null, false));
        if (!ignoreLimits) {
            plugin.getLimitManager().track(executor, "kick");
        }
        plugin.getStorage().saveHistory();
        plugin.getStorage().saveUsage();

        // Duration 0 and expiresAt 0 make "remaining" show "—" rather than a countdown.
        Map<String, String> ph = placeholders(target.getName(), execName, finalReason,
                0, 0, PunishmentType.KICK);
        
        // Only broadcast if not silent and config enables it
        if (!silent && plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            MessageUtil.broadcast("broadcast.kick", ph);
        }
        DiscordNotifier.send(plugin, "kick", ph);

        boolean animate = !skipAnimation && plugin.getConfig().getBoolean("animation.enabled", true)
                && plugin.getConfig().getBoolean("animation.on-kick", true);
        
        Runnable kickAction = () -> {
            if (target.isOnline()) target.kickPlayer(MessageUtil.get("kick-screen.kick", ph));
        };

        if (animate) {
            plugin.getAnimationManager().play(target, false, (completed) -> kickAction.run());
        } else {
            kickAction.run();
        }
        
        MessageUtil.send(executor, "success.kick", ph);
        // Kicks create no ban entry, so the result carries null.
        return Result.ok(null);
    }

    // -------------------- UNBAN --------------------

    public Result unban(CommandSender executor, OfflinePlayer target) {
        if (target == null || target.getUniqueId() == null) return Result.fail("not-found");

        Optional<BanEntry> ban = getActiveBan(target.getUniqueId());
        Optional<BanEntry> ipBan = Optional.empty();
        // Also look for a valid IP ban tied to this player's UUID
        for (BanEntry e : plugin.getStorage().getIpBans().values()) {
            if (target.getUniqueId().equals(e.getUuid()) && e.isValid()) {
                ipBan = Optional.of(e);
                break;
            }
        }

        // Fails only when there is neither a player ban nor a linked IP ban.
        if (ban.isEmpty() && ipBan.isEmpty()) return Result.fail("not-banned");

        ban.ifPresent(b -> {
            plugin.getStorage().putBan(b.deactivate());
            plugin.getStorage().removeBan(target.getUniqueId());
        });
        ipBan.ifPresent(b -> {
            // The IP ban is removed under the address stored on the entry itself.
            if (b.getIp() != null) plugin.getStorage().removeIpBan(b.getIp());
        });

        String execName = executor.getName() != null ? executor.getName() : "Console";
        UUID execUuid = executor instanceof Player p ? p.getUniqueId() : null;
        // Fallback names keep every value non-null, which Map.of below requires.
        String name = target.getName() != null ? target.getName() : "Unknown";

        plugin.getStorage().addHistory(new HistoryEntry(
            UUID.randomUUID().toString().substring(0, 8),
            target.getUniqueId(), name, execName, execUuid,
            PunishmentType.UNBAN, "Unban", System.currentTimeMillis(), 0, null, false));
        plugin.getStorage().saveBans();
        plugin.getStorage().saveHistory();

        Map<String, String> ph = Map.of("player", name, "executor", execName);
        MessageUtil.send(executor, "success.unban", ph);
        // Unbans have no silent option; only the config setting controls the broadcast.
        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            MessageUtil.broadcast("broadcast.unban", ph);
        }
        DiscordNotifier.send(plugin, "unban", ph);
        return Result.ok(null);
    }

    /**
     * A null IP reaches getActiveIpBan and comes back as not-banned, so ip is non-null from here
     * on.
     */
    public Result unbanIp(CommandSender executor, String ip) {
        Optional<BanEntry> ban = getActiveIpBan(ip);
        if (ban.isEmpty()) return Result.fail("not-banned");

        BanEntry entry = ban.get();
        if (entry.getUuid() != null) plugin.getStorage().getBans().remove(entry.getUuid(), entry);
        plugin.getStorage().removeIpBan(ip);

        // With no UUID, the IP stands in as the player name in history.
        plugin.getStorage().addHistory(new HistoryEntry(
            UUID.randomUUID().toString().substring(0, 8),
            null, ip,
            executor.getName() != null ? executor.getName() : "Console",
            executor instanceof Player p ? p.getUniqueId() : null,
            PunishmentType.UNBAN, "Unban IP", System.currentTimeMillis(), 0, ip, false));
        plugin.getStorage().saveBans();
        plugin.getStorage().saveHistory();

        Map<String, String> ph = Map.of("ip", ip, "player", ip, "executor",
                executor.getName() != null ? executor.getName() : "Console");
        MessageUtil.send(executor, "success.unbanip", ph);
        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            MessageUtil.broadcast("broadcast.unban", ph);
        }
        DiscordNotifier.send(plugin, "unban", ph);
        return Result.ok(null);
    }

    // -------------------- IP BAN (direct IP) --------------------

    public Result banIp(CommandSender executor, String rawIp, String reason, long duration, boolean silent, boolean skipAnimation) {
        if (!DataStorage.isValidIp(rawIp)) return Result.fail("invalid-ip");
        // Normalized so that duplicate lookups, storage keys and the online-player comparison
        // below all use the same form.
        String ip = DataStorage.normalizeIp(rawIp.trim());
        boolean permanent = duration < 0;
        PunishmentType type = permanent ? PunishmentType.IP_BAN : PunishmentType.TEMP_IP_BAN;

        // No limit bypass here, and usage is always counted. An executor with no profile gets
        // no-rank; any other refused temporary IP ban reports ip-ban, even when the duration or
        // daily limit is what failed.
        if (!plugin.getLimitManager().canBan(executor, duration, permanent, true)) {
            if (plugin.getLimitManager().resolve(executor).isEmpty()) return Result.fail("no-rank");
            if (permanent) return Result.fail("perm-ban");
            return Result.fail("ip-ban");
        }
        // Unlike ban(), an existing active ban is not replaced; a duplicate is refused.
        if (getActiveIpBan(ip).isPresent()) return Result.fail("already-banned");

        long now = System.currentTimeMillis();
        long expires = permanent ? -1 : now + duration;
        String execName = executor.getName() != null ? executor.getName() : "Console";
        UUID execUuid = executor instanceof Player p ? p.getUniqueId() : null;
        String finalReason = (reason == null || reason.isBlank())
                ? plugin.getConfig().getString("settings.default-reason", "Rule violation") : reason;

        // No player is tied to this ban, so the IP is used as the name.
        BanEntry entry = new BanEntry(null, ip, ip, finalReason, execName, execUuid,
                type, now, expires, true, plugin.getConfig().getString("settings.server-name", "global"));
        plugin.getStorage().putBan(entry);

        plugin.getStorage().addHistory(new HistoryEntry(
            UUID.randomUUID().toString().substring(0, 8),
            null, ip, execName, execUuid, type, finalReason, now, duration, ip, true));
        plugin.getLimitManager().track(executor, "ban");
        plugin.getStorage().saveBans();
        plugin.getStorage().saveHistory();
        plugin.getStorage().saveUsage();

        Map<String, String> ph = placeholders(ip, execName, finalReason, duration, expires, type);
        
        // Only broadcast if not silent and config enables it
        if (!silent && plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            MessageUtil.broadcast(permanent ? "broadcast.ipban" : "broadcast.tempipban", ph);
        }
        DiscordNotifier.send(plugin, permanent ? "ipban" : "tempipban", ph);

        // kick any currently online player matching this IP
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getAddress() != null && online.getAddress().getAddress() != null) {
                String onlineIp = DataStorage.normalizeIp(online.getAddress().getAddress().getHostAddress());
                // Every online player on the matching address is kicked immediately, without
                // animation.
                if (onlineIp.equals(ip)) {
                    online.kickPlayer(buildBanScreen(entry));
                }
            }
        }

        MessageUtil.send(executor, permanent ? "success.ipban" : "success.tempipban", ph);
        return Result.ok(entry);
    }

    // -------------------- KICK SCREEN --------------------

    public String buildBanScreen(BanEntry entry) {
        // Duration is derived from the stored times. For example, created 1,000 and expires 61,000
        // gives 60,000 ms; the clamp keeps it at least 0, and permanent uses -1.
        Map<String, String> ph = placeholders(entry.getName(), entry.getExecutor(),
            entry.getReason(),
            entry.isPermanent() ? -1 : Math.max(0, entry.getExpiresAt() - entry.getCreatedAt()),
            entry.getExpiresAt(), entry.getType());
        List<String> lines = plugin.getMessages().getStringList("kick-screen.ban-lines");
        // With no multi-line layout configured, the single-string kick-screen.ban message is used
        // instead.
        if (lines == null || lines.isEmpty()) {
            return MessageUtil.get("kick-screen.ban", ph);
        }
        StringBuilder sb = new StringBuilder();
        // Lines are joined with newlines; trim drops the trailing one before colour codes are
        // applied.
        for (String line : lines) sb.append(MessageUtil.applyPlaceholders(line, ph)).append("\n");
        return ColorUtil.colorize(sb.toString().trim());
    }

    // -------------------- HELPERS --------------------

    public static Map<String, String> placeholders(String player, String executor, String reason,
            long durationMs, long expiresAt, PunishmentType type) {
        Map<String, String> map = new HashMap<>();
        map.put("player", player != null ? player : "Unknown");
        map.put("executor", executor != null ? executor : "Console");
        map.put("reason", reason != null ? reason : "—");
        map.put("duration", TimeUtil.formatDuration(durationMs));
        // A negative expiresAt means permanent, and 0 means no expiry, as with kicks, which shows
        // "—" for remaining.
        map.put("expires", expiresAt < 0 ? MessageUtil.raw("time.permanent") : TimeUtil.formatDate(expiresAt));
        map.put("remaining", expiresAt == 0 ? "—" : TimeUtil.formatRemaining(expiresAt < 0 ? -1 : expiresAt));
        map.put("type", type != null ? type.getDisplay() : "—");
        map.put("date", TimeUtil.formatDate(System.currentTimeMillis()));
        return map;
    }

    /** Result wrapper. */
    public static final class Result {
        private final boolean success;
        private final String error;
        private final BanEntry entry;

        private Result(boolean success, String error, BanEntry entry) {
            this.success = success;
            this.error = error;
            this.entry = entry;
        }

        public static Result ok(BanEntry entry) { return new Result(true, null, entry); }
        public static Result fail(String error) { return new Result(false, error, null); }

        public boolean isSuccess() { return success; }
        public String getError() { return error; }
        public BanEntry getEntry() { return entry; }
    }
}
