/*
 * Lifts a mute. The first argument is resolved as a player, online or offline, and passed to the
 * mute manager's unmute, whose error key is shown on failure. Tab completion draws on every stored
 * mute, not only current ones, because unlike the mute list it does not filter by isValid.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.manager.MuteManager;
import mideza.mideZa.util.PlayerLookup;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class UnmuteCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public UnmuteCommand(MideZa plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.mute.unmute")) return true;

        if (args.length < 1) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player>"));
            return true;
        }
        OfflinePlayer target = PlayerLookup.any(args[0]).orElse(null);
        // Only a missing player is rejected; one without a stored name is still passed on.
        if (target == null) {
            CommandHelper.error(sender, "not-found");
            return true;
        }
        MuteManager.Result result = plugin.getMuteManager().unmute(sender, target);
        if (!result.isSuccess()) CommandHelper.error(sender, result.getError());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        String p = args[0].toLowerCase(Locale.ROOT);
        // Suggestions are names of stored mutes that match the typed prefix ignoring case;
        // nameless entries are skipped and duplicates removed before sorting.
        return plugin.getStorage().getMutes().values().stream()
                .map(m -> m.getName())
                .filter(n -> n != null && n.toLowerCase(Locale.ROOT).startsWith(p))
                .distinct()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }
}
