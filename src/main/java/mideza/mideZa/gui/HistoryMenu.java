/*
 * Shows punishment history as a paged grid, either for one player name or for every record. Each
 * draw builds a fresh list from storage, takes the slice for the current page and renders one item
 * per entry. The navigation buttons open a new HistoryMenu with the same filter and a page one
 * lower or higher, so page state never outlives a single menu instance.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.HistoryEntry;
import mideza.mideZa.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class HistoryMenu extends AbstractMenu {

    private final String filterName;
    private final int page;

    public HistoryMenu(MideZa plugin, Player player, String filterName, int page) {
        super(plugin, player, 54, filterName == null
                ? "&#AA55FF&lHistory &#5A5A5A│ &#E8E8E8All punishments"
                : "&#AA55FF&lHistory &#5A5A5A│ &#E8E8E8" + filterName);
        this.filterName = filterName;
        // Negative pages are clamped to 0. A page past the end is not clamped; it draws no entries
        // and no next-page arrow.
        this.page = Math.max(0, page);
    }

    @Override
    protected void draw() {
        GuiUtil.border(inventory, Material.PURPLE_STAINED_GLASS_PANE);

        List<HistoryEntry> list = new ArrayList<>();
        if (filterName != null) {
            // Filtered lists keep the order storage returns; only the unfiltered list is
            // re-sorted.
            list.addAll(plugin.getStorage().getHistoryFor(null, filterName));
        } else {
            // The copy is made while holding the shared history list's monitor, so it cannot
            // interleave with other code that locks the same list. The sort then runs on the
            // private copy, newest createdAt first.
            synchronized (plugin.getStorage().getHistory()) {
                list.addAll(plugin.getStorage().getHistory());
            }
            list.sort(Comparator.comparingLong(HistoryEntry::getCreatedAt).reversed());
        }

        // 28 entries fill four rows of seven inner slots. For example, page 2 of 60 records gives
        // start 56 and end 60, so four items land in slots 10–13. Because end equals the size, no
        // next arrow appears.
        int perPage = 28;
        int start = page * perPage;
        int end = Math.min(start + perPage, list.size());
        int[] slots = {
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 38, 39, 40, 41, 42, 43
        };

        int idx = 0;
        for (int i = start; i < end && idx < slots.length; i++, idx++) {
            HistoryEntry e = list.get(i);
            Material mat = materialFor(e);
            inventory.setItem(slots[idx], GuiUtil.item(mat,
                    "&#E8E8E8&l" + e.getType().getDisplay() + " &#7A7A7A#" + e.getId(),
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Player: &#55C1FF" + e.getTargetName(),
                    "&#E8E8E8Issued by: &#FFD700" + e.getExecutor(),
                    "&#E8E8E8Reason: &#AAAAAA" + e.getReason(),
                    "&#E8E8E8Date: &#FFFFFF" + TimeUtil.formatDate(e.getCreatedAt()),
                    "&#E8E8E8Duration: &#FFAA00" + TimeUtil.formatDuration(e.getDuration()),
                    "&#E8E8E8Active: " + (e.isActive() ? "&#55FF55yes" : "&#FF5555no"),
                    "&#7A7A7A─────────────────"));
        }

        inventory.setItem(45, GuiUtil.item(Material.ARROW, "&#E8E8E8« Back", "&#7A7A7ATo main menu"));
        if (page > 0) {
            inventory.setItem(48, GuiUtil.item(Material.SPECTRAL_ARROW, "&#FFAA00◀ Previous page"));
        }
        inventory.setItem(49, GuiUtil.item(Material.PAPER, "&#E8E8E8Page &#FFD700" + (page + 1),
                "&#7A7A7ARecords: &#FFFFFF" + list.size()));
        // The next arrow is drawn only when records remain after this page. handleClick checks for
        // that arrow's material at slot 50, so a click there on the last page does nothing.
        if (end < list.size()) {
            inventory.setItem(50, GuiUtil.item(Material.SPECTRAL_ARROW, "&#FFAA00Next page ▶"));
        }
        inventory.setItem(53, GuiUtil.item(Material.STRUCTURE_VOID, "&#FF5555&l✕ Close"));
    }

    /**
     * Permanent and temporary variants of a type share one icon, and any type not listed falls
     * back to paper.
     */
    private Material materialFor(HistoryEntry e) {
        return switch (e.getType()) {
            case BAN, TEMP_BAN -> Material.BARRIER;
            case IP_BAN, TEMP_IP_BAN -> Material.STRUCTURE_BLOCK;
            case KICK -> Material.IRON_AXE;
            case MUTE, TEMP_MUTE -> Material.SLIME_BALL;
            case SHADOW_MUTE -> Material.GRAY_DYE;
            case UNBAN -> Material.EMERALD;
            case UNMUTE -> Material.LIME_DYE;
            default -> Material.PAPER;
        };
    }

    @Override
    public void handleClick(int slot, ClickType click, ItemStack item) {
        if (slot == 45) { new MainMenu(plugin, player).open(); return; }
        if (slot == 53) { player.closeInventory(); return; }
        if (slot == 48 && page > 0) { new HistoryMenu(plugin, player, filterName, page - 1).open(); return; }
        if (slot == 50 && item != null && item.getType() == Material.SPECTRAL_ARROW) { new HistoryMenu(plugin, player, filterName, page + 1).open(); }
    }
}
