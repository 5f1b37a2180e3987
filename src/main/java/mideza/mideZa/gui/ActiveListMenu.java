/*
 * Shows a 54-slot paged list of active bans or active mutes, newest first, and lifts the
 * punishment when an entry is clicked. draw rebuilds the entries list from storage on every call,
 * and handleClick maps a clicked slot back into that same list. Each action reopens a fresh menu
 * at the same or an adjacent page rather than editing the current one. That way the list is reread
 * after an unban or unmute.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;
import mideza.mideZa.command.CommandHelper;
import mideza.mideZa.manager.BanManager;
import mideza.mideZa.manager.MuteManager;
import mideza.mideZa.model.BanEntry;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.PlayerLookup;
import mideza.mideZa.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Paginated list of active bans / mutes with unban on click.
 */
public class ActiveListMenu extends AbstractMenu {

    public enum Type {BANS, MUTES}

    private final Type type;
    private final int page;
    /**
     * Holds BanEntry or MuteEntry objects in display order; filled only by draw, so click handling
     * relies on open having run draw first.
     */
    private final List<Object> entries = new ArrayList<>();

    public ActiveListMenu(MideZa plugin, Player player, Type type, int page) {
        super(plugin, player, 54, type == Type.BANS ? "&#C41E3A&lActive bans" : "&#FFAA00&lActive mutes");
        this.type = type;
        // Negative page numbers are clamped to the first page.
        this.page = Math.max(0, page);
    }

    @Override
    protected void draw() {
        GuiUtil.border(inventory, type == Type.BANS
                ? Material.RED_STAINED_GLASS_PANE
                : Material.ORANGE_STAINED_GLASS_PANE);
        entries.clear();

        if (type == Type.BANS) {
            List<BanEntry> bans = new ArrayList<>(plugin.getStorage().getBans().values());
            // IP bans are merged into the player bans, skipping any entry already present by
            // equals, so a ban stored in both maps shows once.
            plugin.getStorage().getIpBans().values().forEach(e -> {
                if (!bans.contains(e)) bans.add(e);
            });
            // Entries whose isValid is false are dropped before counting and paging, so the record
            // total and page count reflect only those kept.
            bans.removeIf(b -> !b.isValid());
            bans.sort(Comparator.comparingLong(BanEntry::getCreatedAt).reversed());
            entries.addAll(bans);
        } else {
            List<MuteEntry> mutes = new ArrayList<>(plugin.getStorage().getMutes().values());
            mutes.removeIf(m -> !m.isValid());
            mutes.sort(Comparator.comparingLong(MuteEntry::getCreatedAt).reversed());
            entries.addAll(mutes);
        }

        // Page p shows entries p*28 up to 28 more: with 60 entries, page 2 gives start 56 and end
        // min(84, 60) = 60, so four items.
        final int perPage = 28;
        int start = page * perPage;
        int end = Math.min(start + perPage, entries.size());
        // Four rows of seven slots inside the border, matching perPage.
        int[] slots = {10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 38, 39, 40, 41, 42, 43};
        int idx = 0;
        for (int i = start; i < end && idx < slots.length; i++, idx++) {
            Object obj = entries.get(i);
            if (obj instanceof BanEntry e) {
                inventory.setItem(slots[idx], GuiUtil.item(
                        e.getType().isIp() ? Material.STRUCTURE_BLOCK : Material.BARRIER,
                        "&#FF5555&l" + e.getName(),
                        "&#7A7A7A─────────────────",
                        "&#E8E8E8Type: &#FFFFFF" + e.getType().getDisplay(),
                        "&#E8E8E8Issued by: &#FFD700" + e.getExecutor(),
                        "&#E8E8E8Reason: &#AAAAAA" + e.getReason(),
                        "&#E8E8E8Remaining: &#55C1FF" + TimeUtil.formatRemaining(e.getExpiresAt()),
                        "&#E8E8E8IP: &#7A7A7A" + (e.getIp() != null ? e.getIp() : "—"),
                        "&#7A7A7A─────────────────",
                        "&#55FF55Left-click — unban"));
            } else if (obj instanceof MuteEntry e) {
                inventory.setItem(slots[idx], GuiUtil.item(
                        e.isShadow() ? Material.GRAY_DYE : Material.SLIME_BALL,
                        "&#FFAA00&l" + e.getName(),
                        "&#7A7A7A─────────────────",
                        "&#E8E8E8Type: &#FFFFFF" + e.getType().getDisplay(),
                        "&#E8E8E8Issued by: &#FFD700" + e.getExecutor(),
                        "&#E8E8E8Reason: &#AAAAAA" + e.getReason(),
                        "&#E8E8E8Remaining: &#55C1FF" + TimeUtil.formatRemaining(e.getExpiresAt()),
                        "&#E8E8E8Shadow: &#FFFFFF" + (e.isShadow() ? "yes" : "no"),
                        "&#7A7A7A─────────────────",
                        "&#55FF55Left-click — unmute"));
            }
        }

        inventory.setItem(45, GuiUtil.item(Material.ARROW, "&#E8E8E8« Back"));
        // The previous button appears only past the first page, and the next button only when
        // entries remain beyond end.
        if (page > 0)
            inventory.setItem(48, GuiUtil.item(Material.SPECTRAL_ARROW, "&#FFAA00◀ Previous page"));
        inventory.setItem(49, GuiUtil.item(Material.PAPER, "&#E8E8E8Page &#FFD700" + (page + 1),
                "&#7A7A7ARecords: &#FFFFFF" + entries.size()));
        if (end < entries.size())
            inventory.setItem(50, GuiUtil.item(Material.SPECTRAL_ARROW, "&#FFAA00Next page ▶"));
        inventory.setItem(53, GuiUtil.item(Material.STRUCTURE_VOID, "&#FF5555&l✕ Close"));
    }

    @Override
    public void handleClick(int slot, ClickType click, ItemStack item) {
        // Fixed slots are checked first: 45 goes back to MainMenu and 53 closes.
        if (slot == 45) {
            new MainMenu(plugin, player).open();
            return;
        }
        if (slot == 53) {
            player.closeInventory();
            return;
        }
        if (slot == 48 && page > 0) {
            new ActiveListMenu(plugin, player, type, page - 1).open();
            return;
        }
        // Only advance when a next page exists
        if (slot == 50 && (page + 1) * 28 < entries.size()) {
            new ActiveListMenu(plugin, player, type, page + 1).open();
            return;
        }

        int[] slots = {10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 38, 39, 40, 41, 42, 43};
        int perPage = 28;
        int start = page * perPage;
        // The clicked slot's position in slots plus the page start gives the entry index; slot 19
        // is position 7, so on page 2 it maps to 56+7 = 63.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != slot) continue;
            int index = start + i;
            // A click on an empty grid slot past the last entry does nothing.
            if (index >= entries.size()) return;
            Object obj = entries.get(index);
            if (obj instanceof BanEntry e) {
                // Either the specific unban permission or the admin permission is enough.
                if (!player.hasPermission("mideza.ban.unban") && !player.hasPermission("mideza.admin")) {
                    MessageUtil.send(player, "errors.no-permission");
                    return;
                }
                // Bans with a UUID are resolved by it; otherwise the stored name is looked up.
                OfflinePlayer off = e.getUuid() != null
                        ? PlayerLookup.byUuid(e.getUuid()).orElse(null)
                        : PlayerLookup.any(e.getName()).orElse(null);
                if (off != null) {
                    BanManager.Result r = plugin.getBanManager().unban(player, off);
                    // If the player unban fails but the entry carries an IP, an IP unban is tried
                    // instead and the first error is not shown; without an IP, the error is
                    // reported.
                    if (!r.isSuccess() && e.getIp() != null) {
                        plugin.getBanManager().unbanIp(player, e.getIp());
                    } else if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                } else if (e.getIp() != null) {
                    plugin.getBanManager().unbanIp(player, e.getIp());
                }
                // Reopening at the same page re-reads storage, so the removed entry disappears.
                new ActiveListMenu(plugin, player, type, page).open();
            } else if (obj instanceof MuteEntry e) {
                if (!player.hasPermission("mideza.mute.unmute") && !player.hasPermission("mideza.admin")) {
                    MessageUtil.send(player, "errors.no-permission");
                    return;
                }
                // Mutes are resolved only by UUID; if no player is found, nothing is unmuted but
                // the menu still refreshes.
                OfflinePlayer off = PlayerLookup.byUuid(e.getUuid()).orElse(null);
                if (off != null) {
                    MuteManager.Result r = plugin.getMuteManager().unmute(player, off);
                    if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                }
                new ActiveListMenu(plugin, player, type, page).open();
            }
            return;
        }
    }
}
