/*
 * One executor serves temporary, permanent and shadow mutes, chosen by two constructor flags. The
 * flags pick the permission node, the argument layout and the tab completion. Permanent and shadow
 * forms take an optional reason, and shadow alone also accepts an optional duration; the temporary
 * form requires a duration. Both paths resolve the target online or offline and hand off to the
 * mute manager with the shadow flag and silent switch, showing the manager's error key on failure.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.manager.MuteManager;
import mideza.mideZa.util.ArgUtil;
import mideza.mideZa.util.PlayerLookup;
import mideza.mideZa.util.TimeUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class MuteCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;
    private final boolean permanent;
    private final boolean shadow;

    public MuteCommand(MideZa plugin, boolean permanent, boolean shadow) {
        this.plugin = plugin;
        this.permanent = permanent;
        this.shadow = shadow;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Shadow takes precedence over permanent, so a command built with both flags checks
        // mideza.mute.shadow.
        String perm = shadow ? "mideza.mute.shadow" : (permanent ? "mideza.mute.permanent" : "mideza.mute.temp");
        if (CommandHelper.noPerm(sender, perm)) return true;

        ArgUtil.Parsed parsed = ArgUtil.parseFlags(args);

        // A permanent, non-shadow mute never reads a duration: duration stays -1 and the reason
        // starts at the second word.
        if (permanent || shadow) {
            if (parsed.args.length < 1) {
                CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player> [reason] [-s]"));
                return true;
            }
            OfflinePlayer target = PlayerLookup.any(parsed.args[0]).orElse(null);
            if (target == null || target.getName() == null) {
                CommandHelper.error(sender, "not-found");
                return true;
            }

            long duration = -1;
            int reasonFrom = 1;
            // This uses the same duration detection as IP bans. A shadow mute given Steve 2h spam
            // gets the parsed 2h and the reason spam, while Steve spam stays permanent with the
            // reason starting at index 1.
            if (shadow && parsed.args.length >= 2) {
                long p = TimeUtil.parseDuration(parsed.args[1]);
                boolean looksLikeTime = (p != 0)
                        || parsed.args[1].equalsIgnoreCase("permanent")
                        || parsed.args[1].equalsIgnoreCase("perm")
                        || parsed.args[1].equals("-1")
                        || parsed.args[1].matches("(?i)\\d+[smhdwy]");
                if (looksLikeTime) {
                    if (parsed.args[1].equalsIgnoreCase("permanent") || parsed.args[1].equalsIgnoreCase("perm") || parsed.args[1].equals("-1")) {
                        duration = -1;
                    } else {
                        duration = p;
                        // A duration-shaped word that parses to 0 stops the command instead of
                        // becoming part of the reason.
                        if (duration == 0) {
                            CommandHelper.error(sender, "invalid-duration", Map.of("input", parsed.args[1]));
                            return true;
                        }
                    }
                    reasonFrom = 2;
                }
            }
            String reason = ArgUtil.join(parsed.args, reasonFrom);
            MuteManager.Result result = plugin.getMuteManager().mute(sender, target, reason, duration, shadow, parsed.silent, false);
            if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
        } else {
            // The temporary form needs both a name and a duration, so fewer than two positional
            // words is a usage error.
            if (parsed.args.length < 2) {
                CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player> <duration> [reason] [-s]"));
                return true;
            }
            OfflinePlayer target = PlayerLookup.any(parsed.args[0]).orElse(null);
            if (target == null || target.getName() == null) {
                CommandHelper.error(sender, "not-found");
                return true;
            }
            // Long.MIN_VALUE marks a failed parse; the method just returns, leaving any message to
            // parseOrError.
            long duration = CommandHelper.parseOrError(sender, parsed.args[1]);
            if (duration == Long.MIN_VALUE) return true;
            // The reason starts at index 2 because the duration always occupies index 1 here.
            String reason = ArgUtil.join(parsed.args, 2);
            MuteManager.Result result = plugin.getMuteManager().mute(sender, target, reason, duration, false, parsed.silent, false);
            if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return CommandHelper.onlineNames(args[0]);
        // Temporary commands suggest durations for the second word. The next check covers a
        // command built with both flags, which this one skips.
        if (!permanent && args.length == 2) return CommandHelper.durationSuggestions(args[1]);
        if (shadow && args.length == 2) return CommandHelper.durationSuggestions(args[1]);
        // Reason suggestions go to the word after the duration: word 3 for temporary and shadow
        // commands, and word 2 for plain permanent ones, which take no duration.
        int reasonIndex = (permanent && !shadow) ? 2 : 3;
        if (args.length == reasonIndex) return CommandHelper.reasonSuggestions(args[reasonIndex - 1]);
        return Collections.emptyList();
    }
}
