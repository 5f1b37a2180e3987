/*
 * Bans by IP or by player. After flags are split off, a first word that is a literal IP address
 * goes to the manager's IP ban. Any other first word is resolved as a player, online or offline,
 * and sent to the regular ban with its fifth argument set to true. An optional second word is used
 * as a duration only when it looks like one; otherwise it starts the reason. Failures are shown
 * through the manager's error key, and the command always returns true so Bukkit never prints its
 * own usage text.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.manager.BanManager;
import mideza.mideZa.storage.DataStorage;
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

public class IpBanCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public IpBanCommand(MideZa plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.ban.ip")) return true;

        // parseFlags separates the -s and -a switches, so indices into parsed.args count only the
        // remaining words.
        ArgUtil.Parsed parsed = ArgUtil.parseFlags(args);
        if (parsed.args.length < 1) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player|ip> [time] [reason] [-s] [-a]"));
            return true;
        }

        // -1 stands for a permanent ban and stays in place when no duration word is given.
        long duration = -1;
        int reasonFrom = 1;

        if (parsed.args.length >= 2) {
            String maybeTime = parsed.args[1];
            long p = TimeUtil.parseDuration(maybeTime);
            // The second word counts as time if it parses to nonzero, is one of the permanent
            // keywords, or has the number-plus-unit shape such as 7d. A word like griefing fails
            // every test and becomes the first word of the reason.
            boolean looksLikeTime = (p != 0)
                    || maybeTime.equalsIgnoreCase("permanent")
                    || maybeTime.equalsIgnoreCase("perm")
                    || maybeTime.equals("-1")
                    || maybeTime.matches("(?i)\\d+[smhdwy]");
            if (looksLikeTime) {
                if (maybeTime.equalsIgnoreCase("permanent") || maybeTime.equalsIgnoreCase("perm") || maybeTime.equals("-1")) {
                    duration = -1;
                } else {
                    duration = p;
                    // A word shaped like a duration that still parses to 0 is rejected with
                    // invalid-duration rather than being folded into the reason.
                    if (duration == 0) {
                        CommandHelper.error(sender, "invalid-duration", Map.of("input", maybeTime));
                        return true;
                    }
                }
                reasonFrom = 2;
            }
        }

        // With reasonFrom 2, the words Steve 7d spam yield the reason spam; with no time word, the
        // reason starts at index 1.
        String reason = ArgUtil.join(parsed.args, reasonFrom);

        // The IP check comes first, so any first word that passes isValidIp is handled as an
        // address, never as a name.
        if (DataStorage.isValidIp(parsed.args[0])) {
            BanManager.Result result = plugin.getBanManager().banIp(sender, parsed.args[0], reason, duration, parsed.silent, parsed.noAnim);
            if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
        } else {
            OfflinePlayer target = PlayerLookup.any(parsed.args[0]).orElse(null);
            if (target != null && target.getName() != null) {
                BanManager.Result result = plugin.getBanManager().ban(sender, target, reason, duration, true, parsed.silent, parsed.noAnim);
                if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
            } else {
                CommandHelper.error(sender, "not-found");
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return CommandHelper.onlineNames(args[0]);
        if (args.length == 2) return CommandHelper.durationSuggestions(args[1]);
        return Collections.emptyList();
    }
}
