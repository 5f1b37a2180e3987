/*
 * Lets a staff member choose which punishment to apply to one player, then hands off to a duration
 * picker or a reason picker for that action. The category decides which buttons are drawn: the ban
 * group in slots 19 to 22 (kick, temporary, permanent and IP ban), the mute group in 23 to 25 and
 * 31 (warning, temporary, permanent and shadow mute), or both. handleClick() mirrors that split by
 * slot range so hidden buttons cannot fire. The fixed slots 36, 40 and 44 handle back, history and
 * close.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;
import mideza.mideZa.command.CommandHelper;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class PunishTypeMenu extends AbstractMenu {

    /**
     * ALL comes from PUNISH mode and from the reason screen's back button. BAN and MUTE come from
     * the matching PlayersMenu modes.
     */
    public enum Category { ALL, BAN, MUTE }

    private final OfflinePlayer target;
    private final Category category;

    public PunishTypeMenu(MideZa plugin, Player player, OfflinePlayer target, Category category) {
        super(plugin, player, 45, "&#C41E3A&lPunishment &#5A5A5A│ &#E8E8E8" + (target.getName() != null ? target.getName() : "?"));
        this.target = target;
        this.category = category;
    }

    @Override
    protected void draw() {
        GuiUtil.border(inventory, Material.RED_STAINED_GLASS_PANE);
        // The header and buttons are set after both pane fills, so they replace whatever pane was
        // in their slot.
        GuiUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);

        String name = target.getName() != null ? target.getName() : "Unknown";
        // Read once so the header and the warning button show the same count.
        int warns = plugin.getStorage().getWarns(target.getUniqueId());

        inventory.setItem(4, GuiUtil.skull(target, "&#55C1FF&l" + name, GuiUtil.lore(
                "&#7A7A7A─────────────────",
                "&#E8E8E8Status: " + (target.isOnline() ? "&#55FF55online" : "&#7A7A7Aoffline"),
                "&#E8E8E8Select a punishment type",
                "&#E8E8E8Warnings: &#FFAA00" + warns,
                "&#7A7A7A─────────────────")));

        // Kick belongs to the ban group, so a MUTE-category menu hides it.
        if (category == Category.ALL || category == Category.BAN) {
            // An offline target still gets the kick button. Its lore gains a red notice, and the
            // click is refused in handleClick.
            inventory.setItem(19, GuiUtil.item(Material.IRON_AXE, "&#FF5555&lKick",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Remove with animation",
                    "&#A0A0A0No join ban",
                    target.isOnline() ? "" : "&#FF5555Requires the player to be online",
                    "",
                    "&#55FF55Click to select"));
            inventory.setItem(20, GuiUtil.item(Material.CLOCK, "&#FFAA00&lTemporary ban",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Ban for a selected duration",
                    "&#A0A0A0Choose duration and reason next",
                    "",
                    "&#55FF55Click to select"));
            inventory.setItem(21, GuiUtil.item(Material.BARRIER, "&#C41E3A&lPermanent ban",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Ban permanently",
                    "&#A0A0A0Permission required",
                    "",
                    "&#55FF55Click to select"));
            inventory.setItem(22, GuiUtil.item(Material.STRUCTURE_BLOCK, "&#AA0000&lIP ban",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Ban by IP address",
                    "&#A0A0A0Blocks every account on the IP",
                    "",
                    "&#55FF55Click to select"));
        }

        // Warning belongs to the mute group, so a BAN-category menu hides it.
        if (category == Category.ALL || category == Category.MUTE) {
            inventory.setItem(23, GuiUtil.item(Material.GOLD_INGOT, "&#FFD700&lWarning",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Issue warning (+1)",
                    "&#A0A0A0Current: &#FFAA00" + warns,
                    "",
                    "&#55FF55Click to select"));
            inventory.setItem(24, GuiUtil.item(Material.YELLOW_DYE, "&#FFAA00&lTemporary mute",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Mute for a duration",
                    "&#A0A0A0Particle aura + action bar",
                    "",
                    "&#55FF55Click to select"));
            inventory.setItem(25, GuiUtil.item(Material.ORANGE_DYE, "&#FF5500&lPermanent mute",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8Mute permanently",
                    "",
                    "&#55FF55Click to select"));
            inventory.setItem(31, GuiUtil.item(Material.GRAY_DYE, "&#AAAAAA&lShadow mute",
                    "&#7A7A7A─────────────────",
                    "&#E8E8E8The player does not know they are muted",
                    "&#A0A0A0Only they can see their messages",
                    "",
                    "&#55FF55Click to select"));
        }

        inventory.setItem(36, GuiUtil.item(Material.ARROW, "&#E8E8E8« Back"));
        inventory.setItem(40, GuiUtil.item(Material.BOOK, "&#AA55FF&lPlayer history", "&#7A7A7AOpen punishment history"));
        inventory.setItem(44, GuiUtil.item(Material.STRUCTURE_VOID, "&#FF5555&l✕ Close"));
    }

    /**
     * Dispatch is by slot, and a button the category hides does nothing.
     */
    @Override
    public void handleClick(int slot, ClickType click, ItemStack item) {
        // Slots 19 to 22 belong to the ban group and 23 to 31 to the mute group, and a click
        // returns early when its group is the one the category hides. For example, with category
        // MUTE a click on slot 20 yields MUTE, matches, and is dropped. With ALL, nothing in the
        // range is ever dropped. Slots 26 to 30 hold no button and fall through to the default
        // case.
        if (slot >= 19 && slot <= 31 && category == (slot <= 22 ? Category.MUTE : Category.BAN)) return;
        switch (slot) {
            case 19 -> {
                // Online status is checked at click time, since the target may have left after the
                // menu was drawn.
                if (!target.isOnline()) { CommandHelper.error(player, "must-be-online"); return; }
                new ReasonMenu(plugin, player, target, ConfirmMenu.Action.KICK, 0, false).open();
            }
            // Timed bans, IP bans and timed mutes go through DurationMenu first. Permanent ban,
            // permanent mute and shadow mute pass -1 straight to ReasonMenu, while kick and
            // warning pass 0.
            case 20 -> new DurationMenu(plugin, player, target, DurationMenu.Kind.TEMP_BAN).open();
            case 21 -> new ReasonMenu(plugin, player, target, ConfirmMenu.Action.BAN, -1, false).open();
            case 22 -> new DurationMenu(plugin, player, target, DurationMenu.Kind.IP_BAN).open();
            case 23 -> new ReasonMenu(plugin, player, target, ConfirmMenu.Action.WARN, 0, false).open();
            case 24 -> new DurationMenu(plugin, player, target, DurationMenu.Kind.TEMP_MUTE).open();
            case 25 -> new ReasonMenu(plugin, player, target, ConfirmMenu.Action.MUTE, -1, false).open();
            case 31 -> new ReasonMenu(plugin, player, target, ConfirmMenu.Action.SHADOW_MUTE, -1, false).open();
            // Back always returns to the PUNISH player list on page 0 showing online players,
            // whatever mode led here.
            case 36 -> new PlayersMenu(plugin, player, PlayersMenu.Mode.PUNISH).open();
            case 40 -> new HistoryMenu(plugin, player, target.getName(), 0).open();
            case 44 -> player.closeInventory();
            default -> { }
        }
    }
}
