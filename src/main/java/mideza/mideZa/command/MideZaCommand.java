/*
 * Dispatches the main plugin command. With no arguments, a player holding mideza.gui gets the menu
 * and anyone else gets the help text. Otherwise the lowercased first argument selects help,
 * reload, the menu, the sender's rank limits or storage totals, each behind its own permission
 * check. Any unknown subcommand falls back to help.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.gui.MainMenu;
import mideza.mideZa.model.LimitProfile;
import mideza.mideZa.util.ColorUtil;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.TimeUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MideZaCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public MideZaCommand(MideZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // This calls hasPermission directly rather than noPerm. So mideza.admin alone leads
            // to help here, while the "gui" subcommand still opens the menu for it.
            if (sender instanceof Player player && player.hasPermission("mideza.gui")) {
                new MainMenu(plugin, player).open();
                return true;
            }
            sendHelp(sender, label);
            return true;
        }

        // Lowercasing with Locale.ROOT makes "RELOAD" and "reload" the same subcommand, whatever
        // the server locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            // Help needs no permission.
            case "help", "?" -> sendHelp(sender, label);
            case "reload" -> {
                if (CommandHelper.noPerm(sender, "mideza.reload")) return true;
                // reloadAll runs before the success message, so an exception thrown there means no
                // success message is sent.
                plugin.reloadAll();
                MessageUtil.send(sender, "success.reload");
            }
            case "gui", "menu" -> {
                // The player check comes before the permission check, so the console gets
                // players-only even without mideza.gui.
                if (sender instanceof Player player) {
                    if (CommandHelper.noPerm(sender, "mideza.gui")) return true;
                    new MainMenu(plugin, player).open();
                } else {
                    MessageUtil.send(sender, "errors.players-only");
                }
            }
            case "info", "limits" -> {
                if (CommandHelper.noPerm(sender, "mideza.check")) return true;
                // Limits come from the profile resolved for the sender; with no profile, the
                // sender gets no-rank and nothing else is shown.
                Optional<LimitProfile> profile = plugin.getLimitManager().resolve(sender);
                if (profile.isEmpty()) {
                    MessageUtil.send(sender, "errors.no-rank");
                    return true;
                }
                LimitProfile p = profile.get();
                // An unlimited duration shows the configured unlimited text; otherwise the maximum
                // is formatted as a duration.
                String banMax = p.isUnlimitedBanDuration()
                        ? MessageUtil.raw("time.unlimited")
                        : TimeUtil.formatDuration(p.getMaxBanDuration());
                String muteMax = p.isUnlimitedMuteDuration()
                        ? MessageUtil.raw("time.unlimited")
                        : TimeUtil.formatDuration(p.getMaxMuteDuration());

                // Daily usage is read by the player's name, so a sender that is not a player
                // always shows 0 used.
                int banUsed = sender instanceof Player pl
                        ? plugin.getStorage().getUsage(pl.getName(), "ban") : 0;
                int kickUsed = sender instanceof Player pl
                        ? plugin.getStorage().getUsage(pl.getName(), "kick") : 0;
                int muteUsed = sender instanceof Player pl
                        ? plugin.getStorage().getUsage(pl.getName(), "mute") : 0;

                // Each daily counter reads used/max, such as 2/5 after two bans against a limit of
                // five, or ∞ when the profile is unlimited for that action.
                MessageUtil.sendList(sender, "info.limits", Map.ofEntries(
                        Map.entry("rank", p.getDisplay()),
                        Map.entry("ban_max", banMax),
                        Map.entry("mute_max", muteMax),
                        Map.entry("perm_ban", p.canPermanentBan() ? MessageUtil.raw("time.yes") : MessageUtil.raw("time.no")),
                        Map.entry("ip_ban", p.canIpBan() ? MessageUtil.raw("time.yes") : MessageUtil.raw("time.no")),
                        Map.entry("perm_mute", p.canPermanentMute() ? MessageUtil.raw("time.yes") : MessageUtil.raw("time.no")),
                        Map.entry("shadow", p.canShadowMute() ? MessageUtil.raw("time.yes") : MessageUtil.raw("time.no")),
                        Map.entry("bans_day", p.isUnlimitedBans() ? "∞" : banUsed + "/" + p.getMaxBansPerDay()),
                        Map.entry("kicks_day", p.isUnlimitedKicks() ? "∞" : kickUsed + "/" + p.getMaxKicksPerDay()),
                        Map.entry("mutes_day", p.isUnlimitedMutes() ? "∞" : muteUsed + "/" + p.getMaxMutesPerDay())
                ));
            }
            case "stats" -> {
                // This needs mideza.admin, because noPerm checks that same node twice.
                if (CommandHelper.noPerm(sender, "mideza.admin")) return true;
                // The totals are taken straight from the sizes of the storage collections, plus
                // the warned count that storage reports.
                int bans = plugin.getStorage().getBans().size();
                int ipBans = plugin.getStorage().getIpBans().size();
                int mutes = plugin.getStorage().getMutes().size();
                int history = plugin.getStorage().getHistory().size();
                int warned = plugin.getStorage().getWarnedCount();
                int known = plugin.getStorage().getKnownPlayers().size();
                MessageUtil.sendList(sender, "info.stats", Map.of(
                        "bans", String.valueOf(bans),
                        "ipbans", String.valueOf(ipBans),
                        "mutes", String.valueOf(mutes),
                        "history", String.valueOf(history),
                        "known", String.valueOf(known),
                        "warns", String.valueOf(warned)
                ));
            }
            // An unknown subcommand shows help rather than an error.
            default -> sendHelp(sender, label);
        }
        return true;
    }

    private void sendHelp(CommandSender sender, String label) {
        // Help lines come from the help list in the messages file, with {label} replaced by the
        // alias used, so /mz help shows /mz in its lines.
        List<String> lines = plugin.getMessages().getStringList("help");
        // When no help lines are configured, a single fallback line pointing at the help
        // subcommand is sent instead.
        if (lines == null || lines.isEmpty()) {
            sender.sendMessage(ColorUtil.colorize(
                    "&cMideZa &7- /" + label + " help"));
            return;
        }
        for (String line : lines) {
            sender.sendMessage(ColorUtil.colorize(line.replace("{label}", label)));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, from the fixed subcommand list including aliases;
        // the suggestions are not filtered by permission.
        if (args.length == 1) {
            String p = args[0].toLowerCase(Locale.ROOT);
            return Stream.of("help", "reload", "gui", "menu", "info", "limits", "stats")
                    .filter(s -> s.startsWith(p))
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
