/*
 * Lists active bans one page at a time, newest first. Player bans and IP bans from storage are
 * merged into one list, invalid entries are dropped, and the rest are sorted by creation time. The
 * page argument is clamped to the range that list allows, and each entry on the page is filled
 * into the configured line template.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.BanEntry;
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

public class BanListCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public BanListCommand(MideZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.banlist")) return true;

        List<BanEntry> list = new ArrayList<>();
        list.addAll(plugin.getStorage().getBans().values());
        // An IP ban that is the very same object as a player ban is added only once; the check
        // compares references, not contents.
        for (BanEntry e : plugin.getStorage().getIpBans().values()) {
            if (list.stream().noneMatch(b -> b == e)) list.add(e);
        }
        // Invalid entries are removed before paging, so the count and page total match what is
        // printed.
        list.removeIf(b -> !b.isValid());
        list.sort(Comparator.comparingLong(BanEntry::getCreatedAt).reversed());

        int page = 1;
        if (args.length >= 1) {
            try {
                // Input that is not a number leaves the page at 1; zero or a negative number
                // becomes 1.
                page = Math.max(1, Integer.parseInt(args[0]));
            } catch (NumberFormatException ignored) {
            }
        }

        int perPage = plugin.getConfig().getInt("settings.list-page-size", 10);
        // Example: 23 entries at 10 per page gives 3 pages, and an empty list still reports 1
        // page.
        int pages = Math.max(1, (int) Math.ceil((double) list.size() / perPage));
        // A page past the end shows the last page instead, so start never passes the list size.
        // Page 3 of the example gives start 20 and end 23.
        if (page > pages) page = pages;
        int start = (page - 1) * perPage;
        int end = Math.min(start + perPage, list.size());

        MessageUtil.send(sender, "banlist.header",
                Map.of("count", String.valueOf(list.size()),
                        "page", String.valueOf(page),
                        "pages", String.valueOf(pages)));

        // With no entries the header is still sent, but the footer is not.
        if (list.isEmpty()) {
            MessageUtil.send(sender, "banlist.empty");
            return true;
        }

        for (int i = start; i < end; i++) {
            BanEntry e = list.get(i);
            // A missing name shows "?" and a missing IP shows a dash.
            String line = MessageUtil.raw("banlist.line")
                    .replace("{player}", e.getName() != null ? e.getName() : "?")
                    .replace("{type}", e.getType().getDisplay())
                    .replace("{executor}", e.getExecutor())
                    .replace("{reason}", e.getReason())
                    .replace("{remaining}", TimeUtil.formatRemaining(e.getExpiresAt()))
                    .replace("{ip}", e.getIp() != null ? e.getIp() : "—");
            sender.sendMessage(ColorUtil.colorize(line));
        }

        MessageUtil.send(sender, "banlist.footer",
                Map.of("page", String.valueOf(page),
                        "pages", String.valueOf(pages),
                        "label", label));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            String p = args[0].toLowerCase(Locale.ROOT);
            // Only pages 1 to 3 are suggested, whatever the real page count is.
            return List.of("1", "2", "3").stream().filter(s -> s.startsWith(p)).toList();
        }
        return List.of();
    }
}
