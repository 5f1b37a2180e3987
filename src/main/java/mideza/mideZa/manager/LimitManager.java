package mideza.mideZa.manager;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.LimitProfile;
import mideza.mideZa.storage.DataStorage;
import mideza.mideZa.util.TimeUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Resolves sender rank/limits and enforces quotas.
 * 
 * Profiles are loaded from config.yml under "limits.<key>".
 * The effective profile for a sender is determined by:
 *   1. Explicit permission "mideza.limit.<key>"
 *   2. Highest weight among the profiles the sender has permission for
 *   3. Console / OP / "mideza.limit.bypass" use the "owner" profile
 *      (an unlimited default if none is configured)
 */
public class LimitManager {

    private final MideZa plugin;
    /**
     * Insertion order follows the config, which decides ties in weight during resolve.
     */
    private final Map<String, LimitProfile> profiles = new LinkedHashMap<>();

    public LimitManager(MideZa plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        profiles.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("limits");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            ConfigurationSection s = section.getConfigurationSection(key);
            if (s == null) continue;
            // A missing value defaults to "-1", meaning unlimited.
            long maxBan = parseDurationConfig(s.getString("max-ban-duration", "-1"));
            long maxMute = parseDurationConfig(s.getString("max-mute-duration", "-1"));
            LimitProfile profile = new LimitProfile(
                key,
                s.getString("display", key),
                maxBan,
                maxMute,
                s.getBoolean("can-permanent-ban", false),
                s.getBoolean("can-ip-ban", false),
                s.getBoolean("can-permanent-mute", false),
                s.getBoolean("can-shadow-mute", false),
                s.getInt("max-bans-per-day", -1),
                s.getInt("max-kicks-per-day", -1),
                s.getInt("max-mutes-per-day", -1),
                s.getInt("weight", 0),
                s.getBoolean("can-skip-animation", false)
            );
            // Keys are lowercased, so permission nodes and getProfile lookups use the lowercase
            // key.
            profiles.put(key.toLowerCase(), profile);
        }
    }

    private long parseDurationConfig(String value) {
        // The literal "-1" is taken as unlimited without parsing.
        if (value == null || value.equals("-1")) return -1;
        long parsed = TimeUtil.parseDuration(value);
        return parsed == 0 ? -1 : parsed; // invalid config -> treat as unlimited (-1)
    }

    // -------------------- PROFILE RESOLUTION --------------------

    /** Returns the best matching limit profile for a command sender. */
    public Optional<LimitProfile> resolve(CommandSender sender) {
        if (sender instanceof Player player) {
            // Owner / unlimited bypass
            if (player.hasPermission("mideza.limit.bypass") || player.isOp()) {
                // OP and bypass holders use the configured "owner" profile, or an all-permitted
                // profile with weight 100 if none exists.
                return Optional.of(profiles.getOrDefault("owner", unlimitedProfile()));
            }
            LimitProfile best = null;
            for (Map.Entry<String, LimitProfile> e : profiles.entrySet()) {
                if (player.hasPermission("mideza.limit." + e.getKey())) {
                    // Strict greater-than means that on a weight tie, the profile listed first in
                    // the config wins.
                    if (best == null || e.getValue().getWeight() > best.getWeight()) {
                        best = e.getValue();
                    }
                }
            }
            // Empty when the player holds no limit permission, which makes every can* check return
            // false and denyReason return "no-rank".
            return Optional.ofNullable(best);
        }
        // Console -> owner profile
        return Optional.of(profiles.getOrDefault("owner", unlimitedProfile()));
    }

    private LimitProfile unlimitedProfile() {
        return new LimitProfile("owner", "Owner",
                -1, -1, true, true, true, true, -1, -1, -1, 100, true);
    }

    // -------------------- LIMIT CHECKS --------------------

    /** Checks whether the sender can perform a ban of the given duration type. */
    public boolean canBan(CommandSender sender, long durationMs, boolean permanent, boolean ip) {
        Optional<LimitProfile> opt = resolve(sender);
        if (opt.isEmpty()) return false;
        LimitProfile p = opt.get();

        // The IP permission is checked before anything else. A permanent ban then returns
        // directly, so it is never checked against the daily ban quota.
        if (ip && !p.canIpBan()) return false;
        if (permanent) {
            return p.canPermanentBan();
        }
        // A duration equal to the maximum is allowed. For example, max 86,400,000 allows exactly
        // one day.
        if (!p.isUnlimitedBanDuration() && durationMs > p.getMaxBanDuration()) return false;
        // Quotas apply only to players and are counted per player name; console is never limited.
        if (!p.isUnlimitedBans() && sender instanceof Player player) {
            int used = plugin.getStorage().getUsage(player.getName(), "ban");
            // With a maximum of 3, bans are allowed while the count is 0, 1 or 2.
            return used < p.getMaxBansPerDay();
        }
        return true;
    }

    /** Checks whether the sender can kick. */
    public boolean canKick(CommandSender sender) {
        Optional<LimitProfile> opt = resolve(sender);
        if (opt.isEmpty()) return false;
        LimitProfile p = opt.get();

        if (!p.isUnlimitedKicks() && sender instanceof Player player) {
            int used = plugin.getStorage().getUsage(player.getName(), "kick");
            return used < p.getMaxKicksPerDay();
        }
        return true;
    }

    /** Checks whether the sender can perform a mute of the given type. */
    public boolean canMute(CommandSender sender, long durationMs, boolean permanent, boolean shadow) {
        Optional<LimitProfile> opt = resolve(sender);
        if (opt.isEmpty()) return false;
        LimitProfile p = opt.get();

        // The shadow permission is checked first; permanent mutes skip both the duration check and
        // the daily quota.
        if (shadow && !p.canShadowMute()) return false;
        if (permanent) {
            return p.canPermanentMute();
        }
        if (!p.isUnlimitedMuteDuration() && durationMs > p.getMaxMuteDuration()) return false;
        if (!p.isUnlimitedMutes() && sender instanceof Player player) {
            int used = plugin.getStorage().getUsage(player.getName(), "mute");
            return used < p.getMaxMutesPerDay();
        }
        return true;
    }

    /** Returns a denial key for the sender action (or null if allowed). */
    public String denyReason(CommandSender sender, String action) {
        Optional<LimitProfile> opt = resolve(sender);
        if (opt.isEmpty()) return "no-rank";
        LimitProfile p = opt.get();
        DataStorage storage = plugin.getStorage();

        if (sender instanceof Player player) {
            return switch (action) {
                // Uses >= as the exact opposite of the < used in the can* checks.
                case "ban"         -> !p.isUnlimitedBans() && storage.getUsage(player.getName(), "ban") >= p.getMaxBansPerDay() ? "daily-ban" : null;
                case "kick"        -> !p.isUnlimitedKicks() && storage.getUsage(player.getName(), "kick") >= p.getMaxKicksPerDay() ? "daily-kick" : null;
                case "mute"        -> !p.isUnlimitedMutes() && storage.getUsage(player.getName(), "mute") >= p.getMaxMutesPerDay() ? "daily-mute" : null;
                case "perm-ban"    -> !p.canPermanentBan() ? "perm-ban" : null;
                case "ip-ban"      -> !p.canIpBan() ? "ip-ban" : null;
                case "perm-mute"   -> !p.canPermanentMute() ? "perm-mute" : null;
                case "shadow-mute" -> !p.canShadowMute() ? "shadow-mute" : null;
                // Duration keys are returned without any check; callers use them once a duration
                // has already been refused.
                case "ban-duration"  -> "ban-duration";
                case "mute-duration" -> "mute-duration";
                default -> null;
            };
        }
        // Non-player senders are never denied.
        return null;
    }

    /** Increments usage counter if the sender is a player. */
    public void track(CommandSender sender, String action) {
        // Non-player senders are never counted.
        if (sender instanceof Player player) {
            plugin.getStorage().incrementUsage(player.getName(), action);
        }
    }

    /** Returns the profile with a matching key (case-insensitive). */
    public LimitProfile getProfile(String key) {
        // Lowercased to match the keys stored by reload.
        return profiles.get(key.toLowerCase());
    }

    /**
     * Returns the live map, which reload clears and refills.
     */
    public Map<String, LimitProfile> getProfiles() { return profiles; }

    /** Returns the max ban duration this sender can issue, or 0 if no profile matches. */
    public long maxBanDuration(CommandSender sender) {
        // Returns -1 for unlimited and 0 when no profile matches.
        return resolve(sender).map(LimitProfile::getMaxBanDuration).orElse(0L);
    }

    /** Returns the max mute duration this sender can issue, or 0 if no profile matches. */
    public long maxMuteDuration(CommandSender sender) {
        return resolve(sender).map(LimitProfile::getMaxMuteDuration).orElse(0L);
    }
}
