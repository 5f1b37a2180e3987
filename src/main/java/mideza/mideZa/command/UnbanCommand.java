/*
 * Lifts a ban on a player or an IP address. The argument is classed as an address by its shape
 * alone and sent to unbanIp. Anything else is resolved as a player, online or offline, and sent to
 * unban. Tab completion offers names from stored bans and the keys of stored IP bans.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.manager.BanManager;
import mideza.mideZa.util.PlayerLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class UnbanCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public UnbanCommand(MideZa plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.ban.unban")) return true;

        if (args.length < 1) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player|ip>"));
            return true;
        }

        String input = args[0];
        if (input.contains(":") || input.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
            BanManager.Result result = plugin.getBanManager().unbanIp(sender, input);
            if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
            return true;
        }

        OfflinePlayer target = PlayerLookup.any(input).orElse(null);
        // Only a failed lookup counts as not found here; a player with no known name still goes on
        // to unban.
        if (target == null) {
            CommandHelper.error(sender, "not-found");
            return true;
        }
        BanManager.Result result = plugin.getBanManager().unban(sender, target);
        if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        String p = args[0].toLowerCase(Locale.ROOT);
        // Ban names match the typed prefix ignoring case, while IP keys are compared as stored
        // against the lowercased prefix.
        List<String> names = new ArrayList<>();
        plugin.getStorage().getBans().values().forEach(b -> {
            if (b.getName() != null && b.getName().toLowerCase(Locale.ROOT).startsWith(p)) names.add(b.getName());
        });
        plugin.getStorage().getIpBans().keySet().stream()
                .filter(ip -> ip.startsWith(p))
                .forEach(names::add);
        // distinct drops a name that appears in more than one ban entry, and the case-insensitive
        // sort puts names and addresses into one order.
        return names.stream().distinct().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());
    }
}
