/*
 * Manages player mutes kept in the plugin's storage. mute checks bypass permissions, rank
 * protection and LimitManager quotas, then writes a MuteEntry and a history record, saves, and
 * sends broadcast, Discord, target and executor messages; unmute undoes this with an UNMUTE
 * history record. getActiveMute is the lookup used by the tasks, isMuted and unmute, and it also
 * evicts entries that are no longer valid. startTasks creates two repeating scheduler tasks, which
 * stopTasks cancels; they draw a particle ring and an action-bar reminder over each online,
 * non-shadow-muted player. handleMutedChat and isCommandBlocked serve chat and command
 * enforcement.
 */
package mideza.mideZa.manager;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.HistoryEntry;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.model.PunishmentType;
import mideza.mideZa.util.ColorUtil;
import mideza.mideZa.util.DiscordNotifier;
import mideza.mideZa.util.EffectUtil;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.ProtectionUtil;
import mideza.mideZa.util.TimeUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class MuteManager {

    private final MideZa plugin;
    /**
     * Handles for the two repeating tasks; both stay null until startTasks first runs.
     */
    private BukkitTask particleTask;
    private BukkitTask actionBarTask;

    public MuteManager(MideZa plugin) {
        this.plugin = plugin;
    }

    // ---------------------------------------------------------------------
    //  Periodic tasks (particle aura + actionbar reminder)
    // ---------------------------------------------------------------------

    public void startTasks() {
        // Cancelling any running tasks first means a second call to startTasks replaces the timers
        // instead of running two copies of each.
        stopTasks();

        // Runs on the main thread, first after 10 ticks and then every 4 ticks, which is 5 times a
        // second at 20 ticks per second.
        particleTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The flag is read on every run, so a changed config value applies from the next run
            // without restarting the task.
            if (!plugin.getConfig().getBoolean("mute.particle-aura", true)) {
                return;
            }
            Particle particle = EffectUtil.particle(plugin.getConfig().getString("mute.aura-particle", "SPELL_MOB"));
            // When EffectUtil.particle yields null, the run draws nothing instead of failing.
            if (particle == null) return;

            // This phase completes one full turn every 4000 ms of wall-clock time, so the ring
            // rotates smoothly across runs; e.g. at 1000 ms into the cycle it is 1000/4000 × 2π =
            // π/2.
            double angleBase = (System.currentTimeMillis() % 4000L) / 4000.0 * Math.PI * 2.0;
            for (Player player : Bukkit.getOnlinePlayers()) {
                // getActiveMute also removes entries that fail isValid, so this loop doubles as
                // periodic cleanup for online players.
                MuteEntry mute = getActiveMute(player.getUniqueId()).orElse(null);
                // Shadow-muted players are skipped, as they are for every visible effect in this
                // class.
                if (mute == null || mute.isShadow()) continue;

                // The ring's centre is 2.2 blocks above the player's feet.
                Location base = player.getLocation().add(0, 2.2, 0);
                int points = 6;
                for (int i = 0; i < points; i++) {
                    // Six points are spaced 2π/6 = π/3 apart on a circle of radius 0.55 blocks;
                    // the y offset sin(a + angleBase) × 0.15 makes each point bob up and down by
                    // at most 0.15 blocks.
                    double a = angleBase + (Math.PI * 2 * i / points);
                    double x = Math.cos(a) * 0.55;
                    double z = Math.sin(a) * 0.55;
                    player.getWorld().spawnParticle(particle, base.clone().add(x, Math.sin(a + angleBase) * 0.15, z), 1, 0, 0, 0, 0);
                }
            }
        }, 10L, 4L);

        // First fires after 20 ticks and then repeats every 40 ticks, about every 2 seconds.
        actionBarTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!plugin.getConfig().getBoolean("mute.actionbar", true)) {
                return;
            }
            for (Player player : Bukkit.getOnlinePlayers()) {
                getActiveMute(player.getUniqueId()).ifPresent(mute -> {
                    if (mute.isShadow()) return;
                    // The remaining time is formatted from the stored expiry; a permanent mute
                    // passes -1, and its text is whatever TimeUtil.formatRemaining produces for
                    // that value.
                    MessageUtil.actionBar(player, "mute.actionbar", Map.of(
                            "remaining", TimeUtil.formatRemaining(mute.getExpiresAt()),
                            "reason", mute.getReason()
                    ));
                });
            }
        }, 20L, 40L);
    }

    /**
     * The null checks let this run before startTasks has ever created the tasks.
     */
    public void stopTasks() {
        if (particleTask != null) particleTask.cancel();
        if (actionBarTask != null) actionBarTask.cancel();
    }

    // ---------------------------------------------------------------------
    //  Lookup
    // ---------------------------------------------------------------------

    public Optional<MuteEntry> getActiveMute(UUID uuid) {
        MuteEntry entry = plugin.getStorage().getMutes().get(uuid);
        if (entry == null) return Optional.empty();
        // Entries that fail isValid are evicted from storage as a side effect of the lookup and
        // are reported as no mute.
        if (!entry.isValid()) {
            plugin.getStorage().removeMute(uuid);
            return Optional.empty();
        }
        return Optional.of(entry);
    }

    public boolean isMuted(UUID uuid) {
        return getActiveMute(uuid).isPresent();
    }

    // ---------------------------------------------------------------------
    //  Mute
    // ---------------------------------------------------------------------

    public Result mute(CommandSender executor, OfflinePlayer target, String reason, long durationMs, boolean shadow) {
        // This shorter form is for manual mutes: it is neither silent nor automatic, so limits are
        // enforced and usage is tracked.
        return mute(executor, target, reason, durationMs, shadow, /*silent*/ false, /*fromAuto*/ false);
    }

    public Result mute(CommandSender executor,
                       OfflinePlayer target,
                       String reason,
                       long durationMs,
                       boolean shadow,
                       boolean silent,
                       boolean fromAuto) {

        // A target without a name cannot be recorded, so it is reported as not found.
        if (target == null || target.getName() == null) {
            return Result.fail("not-found");
        }

        // Any negative duration means permanent. The type checks shadow first, so a shadow mute is
        // SHADOW_MUTE whether or not it is timed.
        boolean permanent = durationMs < 0;
        PunishmentType type = shadow ? PunishmentType.SHADOW_MUTE
                : permanent ? PunishmentType.MUTE : PunishmentType.TEMP_MUTE;

        // The bypass and rank checks run only for online targets, because both need a live Player
        // for their permission lookups.
        if (target.isOnline()) {
            Player online = target.getPlayer();
            // A target holding mideza.bypass.mute is refused unless the executor is a player with
            // mideza.bypass.protect, so the console cannot override it. This applies to automatic
            // mutes too.
            if (online != null && online.hasPermission("mideza.bypass.mute")
                    && !(executor instanceof Player p && p.hasPermission("mideza.bypass.protect"))) {
                return Result.fail("bypass");
            }
            if (online != null && !ProtectionUtil.canPunish(plugin, executor, online)) {
                return Result.fail("higher-rank");
            }
        }

        // Failures are attributed in this order: no profile, shadow, then permanent, then over the
        // executor's maximum (a negative max means no cap), and otherwise the daily quota.
        if (!fromAuto && !plugin.getLimitManager().canMute(executor, durationMs, permanent, shadow)) {
            if (plugin.getLimitManager().resolve(executor).isEmpty()) return Result.fail("no-rank");
            if (shadow) return Result.fail("shadow-mute");
            if (permanent) return Result.fail("perm-mute");
            long max = plugin.getLimitManager().maxMuteDuration(executor);
            if (max >= 0 && durationMs > max) return Result.fail("mute-duration");
            return Result.fail("daily-mute");
        }

        long now = System.currentTimeMillis();
        // Permanent mutes store -1 as the expiry; e.g. a 600000 ms mute created at now expires at
        // now + 600000.
        long expires = permanent ? -1L : now + durationMs;
        String execName = executor.getName() != null ? executor.getName() : "Console";
        UUID execUuid = executor instanceof Player p ? p.getUniqueId() : null;
        // A null or blank reason falls back to settings.default-reason.
        String finalReason = reason == null || reason.isBlank()
                ? plugin.getConfig().getString("settings.default-reason", "Rule violation")
                : reason;

        // Command blocking is fixed into the entry at mute time, while the list of blocked
        // commands is read live in isCommandBlocked.
        boolean blockCommands = plugin.getConfig().getBoolean("mute.block-commands", true);

        MuteEntry entry = new MuteEntry(target.getUniqueId(), target.getName(),
                finalReason, execName, execUuid, type,
                now, expires, true, shadow, blockCommands);

        plugin.getStorage().putMute(entry);
        // The history id is the first 8 characters of a random UUID; the record keeps the
        // requested duration, which is negative for permanent mutes.
        plugin.getStorage().addHistory(new HistoryEntry(
                UUID.randomUUID().toString().substring(0, 8),
                target.getUniqueId(), target.getName(),
                execName, execUuid, type, finalReason, now,
                durationMs, null, true
        ));

        // Only manual mutes count toward the executor's daily quota.
        if (!fromAuto) {
            plugin.getLimitManager().track(executor, "mute");
        }

        // All three stores are saved because the mute, the history and possibly the usage counter
        // changed.
        plugin.getStorage().saveMutes();
        plugin.getStorage().saveHistory();
        plugin.getStorage().saveUsage();

        Map<String, String> ph = BanManager.placeholders(target.getName(), execName,
                finalReason, durationMs, expires, type);

        // Silent and shadow mutes are never broadcast, but the Discord notification below is sent
        // regardless of silent.
        if (!silent && plugin.getConfig().getBoolean("settings.broadcast-punishments", true) && !shadow) {
            MessageUtil.broadcast(permanent ? "broadcast.mute" : "broadcast.tempmute", ph);
        }
        DiscordNotifier.send(plugin, shadow ? "shadowmute" : (permanent ? "mute" : "tempmute"), ph);

        if (target.isOnline() && target.getPlayer() != null) {
            Player online = target.getPlayer();
            // Shadow-muted targets receive no message, title, sound or particles.
            if (!shadow) {
                MessageUtil.send(online, permanent ? "mute.notify-permanent" : "mute.notify-temp", ph);
                MessageUtil.title(online, "mute.title", "mute.subtitle", ph);
                EffectUtil.play(online, EffectUtil.sound("BLOCK_ANVIL_LAND"), 0.6f, 0.5f);

                EffectUtil.spawn(online.getWorld(),
                        online.getLocation().add(0, 1.0, 0),
                        EffectUtil.particle("SMOKE_LARGE"), 30, 0.4, 0.6, 0.4, 0.02);
                EffectUtil.spawn(online.getWorld(),
                        online.getLocation().add(0, 1.5, 0),
                        EffectUtil.particle("SPELL_WITCH"), 25, 0.5, 0.5, 0.5, 0.0);
            }
        }

        // The executor is told in every successful case, including silent and shadow mutes.
        MessageUtil.send(executor,
                shadow ? "success.shadowmute" : (permanent ? "success.mute" : "success.tempmute"), ph);

        return Result.ok(entry);
    }

    // ---------------------------------------------------------------------
    //  Unmute
    // ---------------------------------------------------------------------

    public Result unmute(CommandSender executor, OfflinePlayer target) {
        if (target == null || target.getUniqueId() == null) {
            return Result.fail("not-found");
        }

        // Because the lookup goes through getActiveMute, an entry that already fails isValid is
        // evicted and reported as not-muted.
        Optional<MuteEntry> mute = getActiveMute(target.getUniqueId());
        if (mute.isEmpty()) {
            return Result.fail("not-muted");
        }

        plugin.getStorage().putMute(mute.get().deactivate());
        plugin.getStorage().removeMute(target.getUniqueId());

        String execName = executor.getName() != null ? executor.getName() : "Console";
        UUID execUuid = executor instanceof Player p ? p.getUniqueId() : null;
        // Unlike mute, unmute accepts a target without a known name and records it as Unknown.
        String name = target.getName() != null ? target.getName() : "Unknown";

        plugin.getStorage().addHistory(new HistoryEntry(
                UUID.randomUUID().toString().substring(0, 8),
                target.getUniqueId(), name, execName, execUuid,
                PunishmentType.UNMUTE, "Unmute", System.currentTimeMillis(), 0L, null, false));

        // Unmuting changes no usage counter, so only mutes and history are saved.
        plugin.getStorage().saveMutes();
        plugin.getStorage().saveHistory();

        Map<String, String> ph = Map.of("player", name, "executor", execName);
        MessageUtil.send(executor, "success.unmute", ph);
        if (target.isOnline() && target.getPlayer() != null) {
            Player online = target.getPlayer();
            MessageUtil.send(online, "mute.unmuted", ph);
            EffectUtil.play(online, EffectUtil.sound("ENTITY_PLAYER_LEVELUP"), 0.7f, 1.4f);
        }
        // The unmute broadcast depends only on the config flag, because unmute takes no silent or
        // shadow input.
        if (plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            MessageUtil.broadcast("broadcast.unmute", ph);
        }
        DiscordNotifier.send(plugin, "unmute", ph);

        return Result.ok(null);
    }

    // ---------------------------------------------------------------------
    //  Chat / command enforcement
    // ---------------------------------------------------------------------

    /** Tells a muted player that their chat message was blocked. */
    public void handleMutedChat(Player player, MuteEntry mute) {
        if (mute.isShadow()) {
            return; // shadow-muted players get no feedback
        }
        // The duration placeholder is rebuilt as expiresAt − createdAt, clamped at 0, or -1 for a
        // permanent mute; e.g. created 1000 and expires 61000 gives 60000 ms.
        Map<String, String> ph = BanManager.placeholders(player.getName(), mute.getExecutor(),
                mute.getReason(),
                mute.isPermanent() ? -1 : Math.max(0, mute.getExpiresAt() - mute.getCreatedAt()),
                mute.getExpiresAt(), mute.getType());
        MessageUtil.send(player, "mute.blocked-chat", ph);
        EffectUtil.play(player, EffectUtil.sound("BLOCK_NOTE_BLOCK_BASS"), 0.8f, 0.5f);
        // The effects are placed 0.3 blocks in front of the eyes, along the look direction.
        Location mouth = player.getEyeLocation().add(player.getLocation().getDirection().multiply(0.3));
        EffectUtil.spawn(player.getWorld(), mouth, EffectUtil.particle("SMOKE_NORMAL"), 12, 0.1, 0.1, 0.1, 0.01);
        EffectUtil.spawn(player.getWorld(), mouth, EffectUtil.particle("CRIT"), 8, 0.15, 0.15, 0.15, 0.02);
        // The action-bar line uses no placeholder map: only {remaining} is substituted, and the
        // text is colorized here.
        MessageUtil.actionBarRaw(player, ColorUtil.colorize(
                MessageUtil.raw("mute.blocked-actionbar")
                        .replace("{remaining}", TimeUtil.formatRemaining(mute.getExpiresAt()))));
    }

    /**
     * Compares only the command label, lowercased with the slash and arguments stripped, so "/MSG
     * Bob hi" is checked as "msg". A namespaced label, a ":" followed by a listed name, also
     * matches, e.g. "minecraft:msg".
     */
    public boolean isCommandBlocked(String command, MuteEntry mute) {
        // This flag was fixed when the mute was created, while the command list below is read from
        // the current config on every call.
        if (!mute.isBlockCommands()) return false;
        String cmd = command.toLowerCase(Locale.ROOT);
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        int space = cmd.indexOf(' ');
        if (space > 0) cmd = cmd.substring(0, space);
        List<String> blocked = plugin.getConfig().getStringList("mute.blocked-commands");
        // A missing or empty config list falls back to the built-in set of private-message and
        // broadcast commands.
        if (blocked == null || blocked.isEmpty()) {
            blocked = List.of("msg", "tell", "w", "r", "reply", "m", "whisper", "pm", "me", "say");
        }
        for (String b : blocked) {
            // Matching ignores case, and the suffix test catches any namespace, so "plugin:msg" is
            // blocked whenever "msg" is listed.
            if (cmd.equalsIgnoreCase(b) || cmd.endsWith(":" + b.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outcome of a mute or unmute: ok carries the stored entry, which is null for unmute, and fail
     * carries a short error key with no entry.
     */
    public static final class Result {
        private final boolean success;
        private final String error;
        private final MuteEntry entry;

        private Result(boolean success, String error, MuteEntry entry) {
            this.success = success;
            this.error = error;
            this.entry = entry;
        }

        public static Result ok(MuteEntry entry) { return new Result(true, null, entry); }
        public static Result fail(String error) { return new Result(false, error, null); }

        public boolean isSuccess() { return success; }
        public String getError() { return error; }
        public MuteEntry getEntry() { return entry; }
    }
}
