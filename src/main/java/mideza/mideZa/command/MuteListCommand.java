/*
 * Lists active mutes one page at a time. It copies every stored mute, drops those whose isValid is
 * false, and sorts the rest newest first by creation time. It then clamps the requested page to
 * the available range and prints that slice between a header and a footer. Page size comes from
 * configuration, with a default of 10.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.util.ColorUtil;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class MuteListCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public MuteListCommand(MideZa plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.mutelist")) return true;

        // Copying into a new list lets the filter and sort run without changing the collection
        // storage returns.
        List<MuteEntry> list = new ArrayList<>(plugin.getStorage().getMutes().values());
        list.removeIf(m -> !m.isValid());
        list.sort(Comparator.comparingLong(MuteEntry::getCreatedAt).reversed());

        int page = 1;
        if (args.length >= 1) {
            // A non-number or a value below 1 falls back to page 1; the upper bound is applied
            // once the page count is known.
            try { page = Math.max(1, Integer.parseInt(args[0])); } catch (NumberFormatException ignored) {}
        }
        int perPage = plugin.getConfig().getInt("settings.list-page-size", 10);
        // For example, 23 mutes at 10 per page gives ceil(2.3) = 3 pages, and an empty list still
        // counts as 1 page.
        int pages = Math.max(1, (int) Math.ceil(list.size() / (double) perPage));
        // Asking for page 5 of 3 shows page 3, whose slice runs from index 20 up to 23.
        if (page > pages) page = pages;
        int start = (page - 1) * perPage;
        int end = Math.min(start + perPage, list.size());

        MessageUtil.send(sender, "mutelist.header", Map.of(
                "count", String.valueOf(list.size()),
                "page",  String.valueOf(page),
                "pages", String.valueOf(pages)));

        // The header goes out first, so an empty list still shows a count of 0 before the empty
        // message, and no footer follows.
        if (list.isEmpty()) {
            MessageUtil.send(sender, "mutelist.empty");
            return true;
        }

        for (int i = start; i < end; i++) {
            MuteEntry e = list.get(i);
            String line = MessageUtil.raw("mutelist.line")
                    .replace("{player}",    e.getName() != null ? e.getName() : "?")
                    .replace("{type}",      e.getType().getDisplay())
                    .replace("{executor}",  e.getExecutor())
                    .replace("{reason}",    e.getReason())
                    .replace("{remaining}", TimeUtil.formatRemaining(e.getExpiresAt()))
                    .replace("{shadow}",    e.isShadow() ? MessageUtil.raw("time.yes") : MessageUtil.raw("time.no"));
            sender.sendMessage(ColorUtil.colorize(line));
        }

        // The footer receives the label that was typed, so its template can refer to the same
        // alias for the other pages.
        MessageUtil.send(sender, "mutelist.footer", Map.of(
                "page",  String.valueOf(page),
                "pages", String.valueOf(pages),
                "label", label));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            String p = args[0].toLowerCase(Locale.ROOT);
            // Offers the fixed page numbers 1 to 3, whatever the actual page count.
            return List.of("1", "2", "3").stream().filter(s -> s.startsWith(p)).toList();
        }
        return List.of();
    }
}
