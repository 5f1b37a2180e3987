/*
 * Prints a status report on one player: active ban, active mute, warning count against the
 * configured limit, last known IP and number of history records. Each section is looked up by UUID
 * and sent in a fixed order after the header. A missing ban or mute prints a single "not" line
 * instead of the detail block.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.BanEntry;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.PlayerLookup;
import mideza.mideZa.util.TimeUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CheckCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public CheckCommand(MideZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.check")) return true;

        if (args.length < 1) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player>"));
            return true;
        }

        // Offline players can be checked, but one with no stored name is rejected, since every
        // message below uses the name.
        OfflinePlayer target = PlayerLookup.any(args[0]).orElse(null);
        if (target == null || target.getName() == null) {
            CommandHelper.error(sender, "not-found");
            return true;
        }

        MessageUtil.sendList(sender, "check.header", Map.of("player", target.getName()));

        // Only an active ban is returned here, and it fills the block with its type, reason,
        // executor and dates.
        Optional<BanEntry> ban = plugin.getBanManager().getActiveBan(target.getUniqueId());
        if (ban.isPresent()) {
            BanEntry b = ban.get();
            // A permanent ban shows the configured permanent text in place of an expiry date; the
            // remaining time is always formatted from expiresAt.
            MessageUtil.sendList(sender, "check.banned", Map.of(
                    "type", b.getType().getDisplay(),
                    "reason", b.getReason(),
                    "executor", b.getExecutor(),
                    "date", TimeUtil.formatDate(b.getCreatedAt()),
                    "expires", b.isPermanent() ? MessageUtil.raw("time.permanent")
                            : TimeUtil.formatDate(b.getExpiresAt()),
                    "remaining", TimeUtil.formatRemaining(b.getExpiresAt())
            ));
        } else {
            MessageUtil.send(sender, "check.not-banned", Map.of("player", target.getName()));
        }

        Optional<MuteEntry> mute = plugin.getMuteManager().getActiveMute(target.getUniqueId());
        if (mute.isPresent()) {
            MuteEntry m = mute.get();
            // Uses the same layout as the ban block, plus a shadow field rendered as the
            // configured yes or no text.
            MessageUtil.sendList(sender, "check.muted", Map.of(
                    "type", m.getType().getDisplay(),
                    "reason", m.getReason(),
                    "executor", m.getExecutor(),
                    "date", TimeUtil.formatDate(m.getCreatedAt()),
                    "expires", m.isPermanent() ? MessageUtil.raw("time.permanent")
                            : TimeUtil.formatDate(m.getExpiresAt()),
                    "remaining", TimeUtil.formatRemaining(m.getExpiresAt()),
                    "shadow", m.isShadow() ? MessageUtil.raw("time.yes") : MessageUtil.raw("time.no")
            ));
        } else {
            MessageUtil.send(sender, "check.not-muted", Map.of("player", target.getName()));
        }

        // The maximum shown comes from warns.max and defaults to 3 when it is unset.
        int warns = plugin.getStorage().getWarns(target.getUniqueId());
        MessageUtil.send(sender, "check.warns", Map.of(
                "player", target.getName(),
                "warns", String.valueOf(warns),
                "max", String.valueOf(plugin.getConfig().getInt("warns.max", 3))
        ));

        // A player with no recorded IP shows a dash.
        String lastIp = plugin.getStorage().getLastIp(target.getUniqueId());
        MessageUtil.send(sender, "check.last-ip", Map.of(
                "player", target.getName(),
                "ip", lastIp != null ? lastIp : "—"
        ));

        // History is fetched by both UUID and name, and only its size is shown.
        int history = plugin.getStorage().getHistoryFor(target.getUniqueId(), target.getName()).size();
        MessageUtil.send(sender, "check.history-count", Map.of(
                "player", target.getName(),
                "count", String.valueOf(history)
        ));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, from online players.
        if (args.length == 1) return CommandHelper.onlineNames(args[0]);
        return List.of();
    }
}
