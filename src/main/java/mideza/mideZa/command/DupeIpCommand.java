/*
 * Finds accounts that share an IP address. The argument is taken as an IP if it validates,
 * otherwise as a player whose last stored IP is used. Known players with that last IP, and player
 * bans recorded against it, are then collected. They are sorted online first and then by name, and
 * printed with a banned, online or offline status.
 */
package mideza.mideZa.command;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.BanEntry;
import mideza.mideZa.storage.DataStorage;
import mideza.mideZa.util.ColorUtil;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.PlayerLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class DupeIpCommand implements CommandExecutor, TabCompleter {

    private final MideZa plugin;

    public DupeIpCommand(MideZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (CommandHelper.noPerm(sender, "mideza.dupeip")) return true;

        if (args.length < 1) {
            CommandHelper.error(sender, "usage", Map.of("usage", "/" + label + " <player|ip>"));
            return true;
        }

        String input = args[0];
        String ip;
        String displayName;

        // Validation runs on the raw argument, while normalization runs on the trimmed one;
        // matching compares against the normalized form.
        if (DataStorage.isValidIp(input)) {
            ip = DataStorage.normalizeIp(input.trim());
            displayName = ip;
        } else {
            OfflinePlayer target = PlayerLookup.any(input).orElse(null);
            if (target == null || target.getUniqueId() == null) {
                CommandHelper.error(sender, "not-found");
                return true;
            }
            // Only the last stored IP is used, so the player's earlier addresses are not searched.
            ip = plugin.getStorage().getLastIp(target.getUniqueId());
            displayName = target.getName() != null ? target.getName() : input;

            // A player who never had an IP recorded gets the no-ip error rather than an empty
            // listing.
            if (ip == null || ip.isBlank()) {
                CommandHelper.error(sender, "no-ip");
                return true;
            }
        }

        DataStorage storage = plugin.getStorage();
        List<OfflinePlayer> matches = new ArrayList<>();

        // Each stored last IP is compared with the chosen IP by exact string equality.
        for (Map.Entry<UUID, String> known : storage.getKnownPlayers().entrySet()) {
            String knownIp = storage.getLastIp(known.getKey());
            if (knownIp != null && knownIp.equals(ip)) {
                matches.add(Bukkit.getOfflinePlayer(known.getKey()));
            }
        }

        // Adds banned accounts recorded with this IP even if their last IP has since changed.
        // UUIDs already listed are skipped, so no account appears twice.
        for (BanEntry b : storage.getBans().values()) {
            if (b.getUuid() != null && ip.equals(b.getIp())
                    && matches.stream().noneMatch(p -> p.getUniqueId().equals(b.getUuid()))) {
                matches.add(Bukkit.getOfflinePlayer(b.getUuid()));
            }
        }

        // Online accounts come first, and ties are ordered by name ignoring case. A null name
        // becomes "~", which sorts after names made of letters and digits.
        matches.sort((a, b) -> {
            boolean aOn = a.isOnline();
            boolean bOn = b.isOnline();
            if (aOn != bOn) return aOn ? -1 : 1;
            String an = a.getName() != null ? a.getName() : "~";
            String bn = b.getName() != null ? b.getName() : "~";
            return an.compareToIgnoreCase(bn);
        });

        MessageUtil.send(sender, "dupeip.header", Map.of(
                "player", displayName,
                "ip", ip,
                "count", String.valueOf(matches.size())
        ));

        // The header, with a count of 0, is still sent before the empty message.
        if (matches.isEmpty()) {
            MessageUtil.send(sender, "dupeip.empty", Map.of("ip", ip));
            return true;
        }

        for (OfflinePlayer alt : matches) {
            String name = alt.getName() != null ? alt.getName() : "Unknown";
            boolean online = alt.isOnline();
            boolean banned = plugin.getBanManager().isBanned(alt.getUniqueId());
            // Banned takes precedence, so a banned player who is online still shows as banned.
            String statusKey = banned ? "dupeip.status-banned"
                    : online ? "dupeip.status-online" : "dupeip.status-offline";
            String line = MessageUtil.raw("dupeip.line")
                    .replace("{player}", name)
                    .replace("{status}", MessageUtil.raw(statusKey))
                    .replace("{ip}", ip);
            sender.sendMessage(ColorUtil.colorize(line));
        }

        MessageUtil.send(sender, "dupeip.footer", Map.of("count", String.valueOf(matches.size())));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            String p = args[0].toLowerCase(Locale.ROOT);
            // Names come from onlineNames, which already filters by the same prefix.
            return CommandHelper.onlineNames(args[0]).stream()
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(p))
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
