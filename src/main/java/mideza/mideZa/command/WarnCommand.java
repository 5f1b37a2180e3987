/*
 * Handles the warn command. After a permission check and flag parsing, the first argument selects
 * one of three actions: clear a player's warnings, show their warning count against the configured
 * maximum, or warn them with the remaining words as the reason. Each branch resolves its target by
 * name through PlayerLookup. It then hands the work to the plugin's WarnManager or storage and
 * reports failures through CommandHelper. Every path of onCommand returns true, so Bukkit's
 * built-in usage text is never shown and usage errors come from the plugin's own messages. Tab
 * completion suggests subcommands and online names first, then names or reason suggestions.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.manager.WarnManager;
import mideza.mideZa.util.ArgUtil;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.PlayerLookup;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class WarnCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public WarnCommand(MideZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.warn")) {
            return true;
        }
        // The usage string's optional -s switch reaches the warn call as parsed.silent, and the
        // positional checks below count only parsed.args.
        ArgUtil.Parsed parsed = ArgUtil.parseFlags(args);
        if (parsed.args.length < 1) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player|clear> [reason|player] [-s]"));
            return true;
        }

        // Subcommand keywords are tested before any name lookup, so they take precedence over a
        // player whose name matches them.
        if (parsed.args[0].equalsIgnoreCase("clear") || parsed.args[0].equalsIgnoreCase("reset")) {
            if (parsed.args.length < 2) {
                CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " clear <player>"));
                return true;
            }
            // Unlike the check and warn branches, this one accepts a target whose getName is null.
            OfflinePlayer target = PlayerLookup.any(parsed.args[1]).orElse(null);
            if (target == null) {
                CommandHelper.error(sender, "not-found");
                return true;
            }
            // Only failures are reported here; the Result's error goes to CommandHelper.error the
            // same way the literal keys above do.
            WarnManager.Result r = plugin.getWarnManager().clear(sender, target);
            if (!r.isSuccess()) {
                CommandHelper.error(sender, r.getError());
            }
            return true;
        }

        if (parsed.args[0].equalsIgnoreCase("check") || parsed.args[0].equalsIgnoreCase("info")) {
            if (parsed.args.length < 2) {
                CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " check <player>"));
                return true;
            }
            OfflinePlayer target = PlayerLookup.any(parsed.args[1]).orElse(null);
            if (target == null || target.getName() == null) {
                CommandHelper.error(sender, "not-found");
                return true;
            }
            // The count is read straight from storage; warns.max, defaulting to 3, is used here
            // only for display.
            int warns = plugin.getStorage().getWarns(target.getUniqueId());
            MessageUtil.send(sender, "warn.check", Map.of(
                    "player", target.getName(),
                    "warns", String.valueOf(warns),
                    "max", String.valueOf(plugin.getConfig().getInt("warns.max", 3))));
            return true;
        }

        OfflinePlayer target = PlayerLookup.any(parsed.args[0]).orElse(null);
        if (target == null || target.getName() == null) {
            CommandHelper.error(sender, "not-found");
            return true;
        }
        // Words after the target name become the reason, e.g. args [Steve, spamming, chat] give a
        // reason built from spamming and chat.
        String reason = ArgUtil.join(parsed.args, 1);
        WarnManager.Result result = plugin.getWarnManager().warn(sender, target, reason, parsed.silent);
        if (!result.isSuccess()) {
            CommandHelper.error(sender, result.getError());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only clear and check are offered, not their reset and info aliases, mixed with online
        // names and filtered by a case-insensitive prefix; typing "ch" yields check plus any
        // online name starting with ch.
        if (args.length == 1) {
            String p = args[0].toLowerCase(Locale.ROOT);
            return Stream.concat(
                            Stream.of("clear", "check"),
                            CommandHelper.onlineNames("").stream())
                    .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(p))
                    .collect(Collectors.toList());
        }
        // These checks use the raw args, not the flag-parsed ones, so a typed flag counts as a
        // position.
        if (args.length == 2 && (args[0].equalsIgnoreCase("clear") || args[0].equalsIgnoreCase("check"))) {
            return CommandHelper.onlineNames(args[1]);
        }
        if (args.length == 2) {
            // For a warn, the second position is the start of the reason.
            return CommandHelper.reasonSuggestions(args[1]);
        }
        return List.of();
    }
}
