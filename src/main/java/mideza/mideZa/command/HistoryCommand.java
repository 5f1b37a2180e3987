/*
 * Shows a player's punishment history. It resolves the named player, online or offline, asks
 * storage for their entries by UUID and name, and sends a header with the full count. It then
 * prints at most a configured number of entries, each built from the history.line template.
 * Entries appear in the order storage returns them, so the cap keeps the first ones of that list.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.HistoryEntry;
import mideza.mideZa.util.ColorUtil;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.PlayerLookup;
import mideza.mideZa.util.TimeUtil;

import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class HistoryCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public HistoryCommand(MideZa plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.history")) return true;

        if (args.length < 1) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player>"));
            return true;
        }

        OfflinePlayer target = PlayerLookup.any(args[0]).orElse(null);
        // A failed lookup and a player with no known name both count as not found, because the
        // name is needed for the storage query and for every message below.
        if (target == null || target.getName() == null) {
            CommandHelper.error(sender, "not-found");
            return true;
        }

        List<HistoryEntry> list = plugin.getStorage().getHistoryFor(target.getUniqueId(), target.getName());
        // The header reports the total, not the number shown: with 40 entries and the default
        // limit it says 40 but lists 15.
        MessageUtil.send(sender, "history.header", Map.of("player", target.getName(), "count", String.valueOf(list.size())));

        if (list.isEmpty()) {
            MessageUtil.send(sender, "history.empty", Map.of("player", target.getName()));
            return true;
        }

        // The config value defaults to 15, and min keeps the loop inside the list; for example, 6
        // entries with a limit of 15 prints 6.
        int limit = Math.min(list.size(), plugin.getConfig().getInt("settings.history-display-limit", 15));
        for (int i = 0; i < limit; i++) {
            HistoryEntry e = list.get(i);
            // Placeholders are replaced as plain text before colorizing, so color codes inside
            // entry values are translated along with the template's own.
            String line = MessageUtil.raw("history.line")
                    .replace("{id}",       e.getId())
                    .replace("{type}",     e.getType().getDisplay())
                    .replace("{executor}", e.getExecutor())
                    .replace("{reason}",   e.getReason())
                    .replace("{date}",     TimeUtil.formatDate(e.getCreatedAt()))
                    .replace("{duration}", TimeUtil.formatDuration(e.getDuration()))
                    .replace("{active}",   e.isActive() ? MessageUtil.raw("history.active-yes") : MessageUtil.raw("history.active-no"));
            sender.sendMessage(ColorUtil.colorize(line));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument gets suggestions, taken from online names.
        if (args.length == 1) return CommandHelper.onlineNames(args[0]);
        return List.of();
    }
}
