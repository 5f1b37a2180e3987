/*
 * Kicks an online player. Flags are split off, and the first remaining word must name a player who
 * is currently online. The rest of the words become the reason, passed to the ban manager's kick
 * together with the silent and no-animation flags. Offline players are reported as not found,
 * because the lookup only returns an online Player.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.manager.BanManager;
import mideza.mideZa.util.ArgUtil;
import mideza.mideZa.util.PlayerLookup;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class KickCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public KickCommand(MideZa plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.kick")) return true;

        ArgUtil.Parsed parsed = ArgUtil.parseFlags(args);
        if (parsed.args.length < 1) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player> [reason] [-s] [-a]"));
            return true;
        }

        Player target = PlayerLookup.online(parsed.args[0]).orElse(null);
        if (target == null) {
            CommandHelper.error(sender, "not-found");
            return true;
        }

        // Words from index 1 onward form the reason, since a kick takes no duration.
        String reason = ArgUtil.join(parsed.args, 1);
        BanManager.Result result = plugin.getBanManager().kick(sender, target, reason, parsed.silent, parsed.noAnim);
        // Only a failed result produces a message here; any success output is left to the manager.
        if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests online names for the first word and reasons for the second.
        if (args.length == 1) return CommandHelper.onlineNames(args[0]);
        if (args.length == 2) return CommandHelper.reasonSuggestions(args[1]);
        return Collections.emptyList();
    }
}
