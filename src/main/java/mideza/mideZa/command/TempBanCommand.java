/*
 * Issues a timed ban. Flags are split off, the target is resolved online or offline, and the
 * second word must parse as a duration. The words after it form the reason, handed to the ban
 * manager with its fifth argument set to false. A duration that parses as negative needs an extra
 * permission.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.manager.BanManager;
import mideza.mideZa.util.ArgUtil;
import mideza.mideZa.util.PlayerLookup;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TempBanCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public TempBanCommand(MideZa plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.ban.temp")) return true;

        ArgUtil.Parsed parsed = ArgUtil.parseFlags(args);
        // Both a name and a duration are mandatory, so fewer than two positional words prints the
        // usage line.
        if (parsed.args.length < 2) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player> <duration> [reason] [-s] [-a]"));
            return true;
        }

        OfflinePlayer target = PlayerLookup.any(parsed.args[0]).orElse(null);
        if (target == null || target.getName() == null) {
            CommandHelper.error(sender, "not-found");
            return true;
        }

        long duration = CommandHelper.parseOrError(sender, parsed.args[1]);
        // Long.MIN_VALUE marks a parse failure, after which the command stops without any further
        // message from here.
        if (duration == Long.MIN_VALUE) return true;
        // A negative duration, which elsewhere in these commands stands for permanent, is allowed
        // only when the sender also holds mideza.ban.permanent; otherwise noPerm ends the command.
        if (duration < 0 && CommandHelper.noPerm(sender, "mideza.ban.permanent")) return true;

        String reason = ArgUtil.join(parsed.args, 2);
        BanManager.Result result = plugin.getBanManager().ban(sender, target, reason, duration, false, parsed.silent, parsed.noAnim);
        if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Tab completion follows the layout: a name, then a duration, then the first word of the
        // reason.
        if (args.length == 1) return CommandHelper.onlineNames(args[0]);
        if (args.length == 2) return CommandHelper.durationSuggestions(args[1]);
        if (args.length == 3) return CommandHelper.reasonSuggestions(args[2]);
        return Collections.emptyList();
    }
}
