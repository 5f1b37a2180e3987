/*
 * Records warnings against players and can escalate them into kicks, mutes or bans. warn runs the
 * same bypass and rank checks as MuteManager, increments the stored warning count and records a
 * history entry tagged with that count. It then saves and notifies the broadcast, the executor,
 * Discord and an online target before optionally calling applyEscalation. Escalation follows the
 * warns.escalation list and acts on the first step whose at value equals the new count; with no
 * list, it bans once the count reaches warns.max. Automatic mutes go through MuteManager with
 * fromAuto set.
 */
package mideza.mideZa.manager;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.HistoryEntry;
import mideza.mideZa.model.PunishmentType;
import mideza.mideZa.util.DiscordNotifier;
import mideza.mideZa.util.EffectUtil;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.ProtectionUtil;
import mideza.mideZa.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarnManager {

    private final MideZa plugin;

    public WarnManager(MideZa plugin) {
        this.plugin = plugin;
    }

    /**
     * Unlike mute, there is no LimitManager check here, so warnings have no quota or duration cap.
     */
    public Result warn(CommandSender executor, OfflinePlayer target, String reason, boolean silent) {
        if (target == null || target.getName() == null) {
            return Result.fail("not-found");
        }
        // Same rule as for mutes, using mideza.bypass.warn: only a player executor holding
        // mideza.bypass.protect can override it, and both checks need an online target.
        if (target.isOnline()) {
            Player online = target.getPlayer();
            if (online != null && online.hasPermission("mideza.bypass.warn")
                    && !(executor instanceof Player p && p.hasPermission("mideza.bypass.protect"))) {
                return Result.fail("bypass");
            }
            if (online != null && !ProtectionUtil.canPunish(plugin, executor, online)) {
                return Result.fail("higher-rank");
            }
        }
        String finalReason = reason == null || reason.isBlank()
                ? plugin.getConfig().getString("settings.default-reason", "Rule violation")
                : reason;
        String execName = executor.getName() != null ? executor.getName() : "Console";
        UUID execUuid = executor instanceof Player p ? p.getUniqueId() : null;

        // addWarn's return value is used as the new running count, e.g. 3 on a player's third
        // warning, and it drives both the history tag and escalation.
        int count = plugin.getStorage().addWarn(target.getUniqueId());
        plugin.getStorage().rememberPlayer(target.getUniqueId(), target.getName(), null);

        // The reason is stored with the warning number appended, e.g. "Spam [#3]", and with a
        // duration of 0.
        plugin.getStorage().addHistory(new HistoryEntry(
                UUID.randomUUID().toString().substring(0, 8),
                target.getUniqueId(), target.getName(), execName, execUuid,
                PunishmentType.WARN, finalReason + " [#" + count + "]",
                System.currentTimeMillis(), 0L, null, false));
        plugin.getStorage().savePlayers();
        plugin.getStorage().saveHistory();

        Map<String, String> ph = new HashMap<>();
        ph.put("player", target.getName());
        ph.put("executor", execName);
        ph.put("reason", finalReason);
        ph.put("warns", String.valueOf(count));
        // max is used only as message text; applyEscalation reads its own thresholds.
        ph.put("max", String.valueOf(plugin.getConfig().getInt("warns.max", 3)));

        if (!silent && plugin.getConfig().getBoolean("settings.broadcast-punishments", true)) {
            MessageUtil.broadcast("broadcast.warn", ph);
        }
        MessageUtil.send(executor, "success.warn", ph);
        DiscordNotifier.send(plugin, "warn", ph);

        if (target.isOnline() && target.getPlayer() != null) {
            Player online = target.getPlayer();
            MessageUtil.send(online, "warn.notify", ph);
            MessageUtil.title(online, "warn.title", "warn.subtitle", ph);
            EffectUtil.play(online, EffectUtil.sound("BLOCK_NOTE_BLOCK_PLING"), 1.0f, 0.5f);
        }

        // Escalation runs after all warn notifications, so those messages come before any kick,
        // mute or ban messages.
        if (plugin.getConfig().getBoolean("warns.auto-punish", true)) {
            applyEscalation(executor, target, count, finalReason, silent);
        }

        return Result.ok(count);
    }

    private void applyEscalation(CommandSender executor, OfflinePlayer target, int count, String reason, boolean silent) {
        List<Map<?, ?>> steps = plugin.getConfig().getMapList("warns.escalation");
        // With no step list, a plain threshold applies. Because the test is count >= max, every
        // warning at or beyond max triggers another ban unless reset-on-ban clears the count.
        if (steps == null || steps.isEmpty()) {
            int max = plugin.getConfig().getInt("warns.max", 3);
            if (count >= max) {
                String defDur = plugin.getConfig().getString("warns.default-ban", "1d");
                long duration = TimeUtil.parseDuration(defDur);
                // A default-ban value that parses to 0 falls back to 24 × 3,600,000 = 86,400,000
                // ms, which is one day.
                if (duration == 0) duration = 24L * 3600_000L;
                plugin.getBanManager().ban(executor, target,
                        "Automatic: " + count + " warnings (" + reason + ")",
                        duration, false, silent, true, true);
                if (plugin.getConfig().getBoolean("warns.reset-on-ban", true)) {
                    plugin.getStorage().clearWarns(target.getUniqueId());
                    plugin.getStorage().savePlayers();
                }
            }
            return;
        }

        for (Map<?, ?> step : steps) {
            Object atObj = step.get("at");
            if (atObj == null) continue;
            int at;
            try {
                // at may be a YAML number or string; both pass through String.valueOf and trim, so
                // 3 and " 3 " parse the same.
                at = Integer.parseInt(String.valueOf(atObj).trim());
            } catch (NumberFormatException ex) {
                plugin.getLogger().warning("warns.escalation: invalid 'at' value '" + atObj + "' — step skipped");
                continue;
            }
            // Only an exact match fires, so a step at 3 does nothing on a fourth warning.
            if (count != at) continue;

            Object actionObj = step.get("action");
            Object durationObj = step.get("duration");
            Object resetObj = step.get("reset");
            // A missing action defaults to tempban and a missing duration to 1d; the action is
            // lowercased to match the switch.
            String action = String.valueOf(actionObj != null ? actionObj : "tempban").toLowerCase(Locale.ROOT);
            String durationRaw = String.valueOf(durationObj != null ? durationObj : "1d");
            long duration = TimeUtil.parseDuration(durationRaw);
            String autoReason = "Automatic #" + count + ": " + reason;

            switch (action) {
                case "kick" -> {
                    if (target.isOnline() && target.getPlayer() != null) {
                        // A kick needs an online player. For an offline target this step does
                        // nothing, but it is still reported and may still reset the warnings.
                        plugin.getBanManager().kick(executor, target.getPlayer(), autoReason, silent, true, true);
                    }
                }
                // Mute duration: a negative value becomes -1 (permanent), 0 becomes 3,600,000 ms
                // (one hour), and anything else is the parsed value. fromAuto is true, so the
                // executor's limits and quota are skipped.
                case "tempmute", "mute" -> plugin.getMuteManager().mute(executor, target, autoReason,
                        duration < 0 ? -1 : (duration == 0 ? 1000L * 3600 : duration),
                        false, silent, true);
                // "ban" is always permanent (-1); "tempban" uses the parsed duration, with 0
                // becoming 86,400,000 ms, one day.
                case "tempban", "ban" -> plugin.getBanManager().ban(executor, target, autoReason,
                        duration < 0 || "ban".equals(action) ? -1 : (duration == 0 ? 24L * 3600_000L : duration),
                        false, silent, true, true);
                // An unknown action does nothing, but the reset and escalation message below still
                // run.
                default -> {}
            }
            // reset is true only when its text equals "true", ignoring case; a missing value means
            // false.
            boolean reset = Boolean.parseBoolean(String.valueOf(resetObj != null ? resetObj : "false"));
            if (reset) {
                plugin.getStorage().clearWarns(target.getUniqueId());
                plugin.getStorage().savePlayers();
            }
            MessageUtil.send(executor, "warn.escalation", Map.of(
                    "player", target.getName() != null ? target.getName() : "?",
                    "action", action, "warns", String.valueOf(count)));
            // Stops at the first matching step, so later steps with the same at value are ignored.
            break;
        }
    }

    /**
     * Clears the count with no history record, broadcast or protection check, and reports zero
     * warnings.
     */
    public Result clear(CommandSender executor, OfflinePlayer target) {
        if (target == null || target.getUniqueId() == null) return Result.fail("not-found");
        plugin.getStorage().clearWarns(target.getUniqueId());
        plugin.getStorage().savePlayers();
        Map<String, String> ph = Map.of(
                "player", target.getName() != null ? target.getName() : "Unknown",
                "executor", executor.getName() != null ? executor.getName() : "Console");
        MessageUtil.send(executor, "success.warn-clear", ph);
        return Result.ok(0);
    }

    /**
     * Outcome of a warn or clear: ok carries the resulting warning count, and fail carries an
     * error key with a count of 0.
     */
    public static final class Result {
        private final boolean success;
        private final String error;
        private final int warns;

        private Result(boolean success, String error, int warns) {
            this.success = success; this.error = error; this.warns = warns;
        }
        public static Result ok(int warns) { return new Result(true, null, warns); }
        public static Result fail(String error) { return new Result(false, error, 0); }
        public boolean isSuccess() { return success; }
        public String getError() { return error; }
        public int getWarns() { return warns; }
    }
}
