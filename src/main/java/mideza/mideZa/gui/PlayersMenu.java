/*
 * Shows a paged 54-slot grid of player heads from which a staff member picks a target to punish,
 * kick, ban or mute, then sends that pick to the next menu. Each instance is one fixed view of
 * mode, page and list source. draw() collects and sorts the players into the players field, and
 * handleClick() resolves head slots against that same list. Paging and the online/known toggle
 * never change this menu; they open a fresh PlayersMenu with the new values. Kick mode always
 * lists online players only.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;
import mideza.mideZa.command.CommandHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class PlayersMenu extends AbstractMenu {

    /**
     * PUNISH opens the full punishment picker and is the only mode where right-click opens
     * history. KICK, BAN and MUTE narrow what a pick leads to.
     */
    public enum Mode { PUNISH, KICK, BAN, MUTE }

    private final Mode mode;
    private final int page;
    private final boolean offline;
    /**
     * Empty until draw() runs. Clicks index into this list, so a click handled before any draw
     * matches no head.
     */
    private List<OfflinePlayer> players = List.of();

    public PlayersMenu(MideZa plugin, Player player, Mode mode) {
        this(plugin, player, mode, 0, false);
    }

    public PlayersMenu(MideZa plugin, Player player, Mode mode, int page) {
        this(plugin, player, mode, page, false);
    }

    /**
     * Negative pages are clamped to 0. KICK ignores the offline flag because a kick needs an
     * online target, and this also keeps the toggle button hidden in that mode.
     */
    public PlayersMenu(MideZa plugin, Player player, Mode mode, int page, boolean offline) {
        super(plugin, player, 54, titleFor(mode));
        this.mode = mode;
        this.page = Math.max(0, page);
        this.offline = mode != Mode.KICK && offline;
    }

    private static String titleFor(Mode mode) {
        return switch (mode) {
            case KICK -> "&#FF5555&lKick &#5A5A5A│ &#E8E8E8Select player";
            case BAN -> "&#C41E3A&lBan &#5A5A5A│ &#E8E8E8Select player";
            case MUTE -> "&#FFAA00&lMute &#5A5A5A│ &#E8E8E8Select player";
            default -> "&#55C1FF&lPlayers &#5A5A5A│ &#E8E8E8Online";
        };
    }

    /**
     * Online mode takes the server's current players. Offline mode turns every UUID the storage
     * knows into an OfflinePlayer. Offline players can have a null name, so the sort key uses "~",
     * which orders after letters, digits and underscores and puts nameless entries last.
     */
    private List<OfflinePlayer> collect() {
        List<OfflinePlayer> list = new ArrayList<>();
        if (!offline) {
            list.addAll(Bukkit.getOnlinePlayers());
        } else {
            for (Map.Entry<UUID, String> e : plugin.getStorage().getKnownPlayers().entrySet()) {
                list.add(Bukkit.getOfflinePlayer(e.getKey()));
            }
        }
        list.sort(Comparator.comparing(p -> p.getName() != null ? p.getName() : "~", String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    @Override
    protected void draw() {
        GuiUtil.border(inventory, Material.GRAY_STAINED_GLASS_PANE);
        players = collect();

        // 28 heads fill the 7x4 inner grid. For 60 players, page 1 gives start 28 and end 56, and
        // page 2 gives start 56 and end 60, so it shows four heads.
        int perPage = 28;
        int start = page * perPage;
        int end = Math.min(start + perPage, players.size());

        // Columns 1 to 7 of rows 1 to 4, which skips the outer columns and leaves the bottom row
        // free for the controls at 45 to 53.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        int idx = 0;
        for (int i = start; i < end && idx < slots.length; i++, idx++) {
            OfflinePlayer target = players.get(i);
            String name = target.getName() != null ? target.getName() : "Unknown";
            boolean online = target.isOnline();
            boolean muted = plugin.getMuteManager().isMuted(target.getUniqueId());
            boolean banned = plugin.getBanManager().isBanned(target.getUniqueId());

            List<String> lore = GuiUtil.lore(
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Name: &#FFFFFF" + name,
                    "&#E8E8E8Status: " + (online ? "&#55FF55online" : "&#7A7A7Aoffline"),
                    "&#E8E8E8Muted: " + (muted ? "&#FF5555yes" : "&#55FF55no"),
                    "&#E8E8E8Banned: " + (banned ? "&#FF5555yes" : "&#55FF55no"));
            String lastIp = plugin.getStorage().getLastIp(target.getUniqueId());
            // The last IP is shown only to viewers who hold mideza.check.
            if (lastIp != null && player.hasPermission("mideza.check")) {
                lore.add("&#E8E8E8Last IP: &#AAAAAA" + lastIp);
            }
            // Warnings are listed only when nonzero, so the lore length varies from head to head.
            int warns = plugin.getStorage().getWarns(target.getUniqueId());
            if (warns > 0) {
                lore.add("&#E8E8E8Warnings: &#FFAA00" + warns);
            }
            lore.add("&#7A7A7A─────────────────");
            lore.add("&#55FF55Left-click — select");
            if (mode == Mode.PUNISH) {
                lore.add("&#FFAA00Right-click — history");
            }
            // Each head's slot comes from its position on the page (idx), not from its index in
            // the whole list.
            inventory.setItem(slots[idx], GuiUtil.skull(target, "&#55C1FF&l" + name, lore));
        }

        inventory.setItem(45, GuiUtil.item(Material.ARROW, "&#E8E8E8« Back", "&#7A7A7ATo main menu"));
        if (mode != Mode.KICK) {
            inventory.setItem(46, GuiUtil.item(
                    offline ? Material.ENDER_EYE : Material.ENDER_PEARL,
                    offline ? "&#AA55FF&l◆ Known players" : "&#55C1FF&l◆ Online players",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Current list: &#FFFFFF" + (offline ? "offline (known)" : "online"),
                    "&#A0A0A0Switch to " + (offline ? "online" : "offline") + " players",
                    "",
                    "&#55FF55Click to switch"));
        }
        // The previous button shows that page's 1-based number, which equals the current
        // zero-based page. The paper shows page + 1 and the next button shows page + 2.
        if (page > 0) {
            inventory.setItem(48, GuiUtil.item(Material.SPECTRAL_ARROW, "&#FFAA00◀ Previous page", "&#7A7A7APage " + page));
        }
        inventory.setItem(49, GuiUtil.item(Material.PAPER, "&#E8E8E8Page &#FFD700" + (page + 1),
                "&#7A7A7APlayers: &#FFFFFF" + players.size()));
        // end < size means at least one player lies beyond this page. handleClick repeats the test
        // as (page + 1) * 28 < size, which is equivalent because end is capped at size.
        if (end < players.size()) {
            inventory.setItem(50, GuiUtil.item(Material.SPECTRAL_ARROW, "&#FFAA00Next page ▶", "&#7A7A7APage " + (page + 2)));
        }
        inventory.setItem(53, GuiUtil.item(Material.STRUCTURE_VOID, "&#FF5555&l✕ Close"));
    }

    @Override
    public void handleClick(int slot, ClickType click, ItemStack item) {
        if (slot == 45) { new MainMenu(plugin, player).open(); return; }
        if (slot == 53) { player.closeInventory(); return; }
        // Switching the list source starts again at page 0, since the other list may have fewer
        // pages.
        if (slot == 46 && mode != Mode.KICK) {
            new PlayersMenu(plugin, player, mode, 0, !offline).open();
            return;
        }
        if (slot == 48 && page > 0) {
            new PlayersMenu(plugin, player, mode, page - 1, offline).open();
            return;
        }
        if (slot == 50 && (page + 1) * 28 < players.size()) {
            new PlayersMenu(plugin, player, mode, page + 1, offline).open();
            return;
        }

        // The list as draw() showed it, so a join or quit since then cannot shift the heads. Grid
        // position i on page p maps to index p*28+i; for example, page 1 with slot 19 (i=7) gives 35.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != slot) continue;
            int index = page * 28 + i;
            // Grid slots past the end of a short last page hold no player, so the click is
            // ignored.
            if (index >= players.size()) return;
            OfflinePlayer target = players.get(index);
            if (click.isRightClick() && mode == Mode.PUNISH) {
                // History is looked up by the target's name rather than its UUID.
                new HistoryMenu(plugin, player, target.getName(), 0).open();
                return;
            }
            switch (mode) {
                case PUNISH -> new PunishTypeMenu(plugin, player, target, PunishTypeMenu.Category.ALL).open();
                case KICK -> {
                    // Checked again here because a player listed as online may have quit after
                    // draw().
                    if (!target.isOnline()) { CommandHelper.error(player, "must-be-online"); return; }
                    // Kick skips the punishment picker and goes straight to a reason screen with
                    // duration 0.
                    new ReasonMenu(plugin, player, target, ConfirmMenu.Action.KICK, 0, false).open();
                }
                case BAN -> new PunishTypeMenu(plugin, player, target, PunishTypeMenu.Category.BAN).open();
                case MUTE -> new PunishTypeMenu(plugin, player, target, PunishTypeMenu.Category.MUTE).open();
            }
            return;
        }
    }
}
