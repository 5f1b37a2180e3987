/*
 * Runs the permanent ban command. After the permission check, flags are split from the arguments
 * and the first remaining argument is resolved to a player. The rest becomes the reason handed to
 * the ban manager, and any failure the manager reports is shown through the shared error messages.
 * Tab completion offers online names first, then configured reasons.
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

public class BanCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public BanCommand(MideZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // noPerm also accepts mideza.admin and has already told the sender when it fails.
        // Returning true stops Bukkit from printing its own usage text.
        if (CommandHelper.noPerm(sender, "mideza.ban.permanent")) return true;

        ArgUtil.Parsed parsed = ArgUtil.parseFlags(args);

        if (parsed.args.length < 1) {
            CommandHelper.error(sender, "usage",
                    Map.of("usage", "/" + label + " <player> [reason] [-s] [-a]"));
            return true;
        }

        // The lookup can also find offline players; a result with no known name is treated the
        // same as no result.
        OfflinePlayer target = PlayerLookup.any(parsed.args[0]).orElse(null);
        if (target == null || target.getName() == null) {
            CommandHelper.error(sender, "not-found");
            return true;
        }
        // The reason is built from the parsed arguments after the player name.
        String reason = ArgUtil.join(parsed.args, 1);

        // Passes -1 as the duration and false for the following flag; the silent and noAnim flags
        // come straight from the parsed flags.
        BanManager.Result result = plugin.getBanManager().ban(sender, target, reason, -1, false,
                parsed.silent, parsed.noAnim);
        if (!result.isSuccess()) {
            CommandHelper.error(sender, result.getError());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return CommandHelper.onlineNames(args[0]);
        if (args.length == 2) return CommandHelper.reasonSuggestions(args[1]);
        return Collections.emptyList();
    }
}
