/*
 * Offers reason presets for a pending punishment and forwards the chosen reason, with the action
 * and duration it was given, to ConfirmMenu. Presets come from the gui.reasons config list, or a
 * built-in list of ten when that list is missing or empty, and fill up to ten fixed slots. The
 * fromDuration flag records whether this menu was reached through DurationMenu. Back uses it to
 * return to the matching duration picker or else to the full punishment type menu, and it is
 * passed on to ConfirmMenu.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class ReasonMenu extends AbstractMenu {

    private final OfflinePlayer target;
    private final ConfirmMenu.Action action;
    /**
     * Passed unchanged to ConfirmMenu. PunishTypeMenu and PlayersMenu pass -1 for the permanent
     * options and 0 for kick and warning.
     */
    private final long duration;
    private final boolean fromDuration;

    public ReasonMenu(MideZa plugin, Player player, OfflinePlayer target, ConfirmMenu.Action action,
                      long duration, boolean fromDuration) {
        super(plugin, player, 45, "&#FFD700&lReason &#5A5A5A│ &#E8E8E8" + (target.getName() != null ? target.getName() : "?"));
        this.target = target;
        this.action = action;
        this.duration = duration;
        this.fromDuration = fromDuration;
    }

    @Override
    protected void draw() {
        GuiUtil.border(inventory, Material.YELLOW_STAINED_GLASS_PANE);
        GuiUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);

        String name = target.getName() != null ? target.getName() : "Unknown";
        inventory.setItem(4, GuiUtil.item(Material.OAK_SIGN, "&#FFD700&lSelect reason",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Player: &#55C1FF" + name,
                "&#E8E8E8Action: &#FFAA00" + action.name(),
                "&#7A7A7A─────────────────"));

        List<String> reasons = reasonsList();
        Material[] mats = {Material.REDSTONE, Material.BOOK, Material.PAPER, Material.TNT,
                Material.MAP, Material.IRON_BARS, Material.FIRE_CHARGE, Material.WRITABLE_BOOK,
                Material.NOTE_BLOCK, Material.NAME_TAG};
        // Two rows, 19 to 25 then 29 to 31. Presets beyond the tenth are neither shown nor
        // clickable.
        int[] slots = {19, 20, 21, 22, 23, 24, 25, 29, 30, 31};

        for (int i = 0; i < reasons.size() && i < slots.length; i++) {
            String reason = reasons.get(i);
            Material mat = mats[i % mats.length];
            inventory.setItem(slots[i], GuiUtil.item(mat, "&#E8E8E8&l" + reason,
                    "&#7A7A7A─────────────────",
                    "&#A0A0A0Use as reason",
                    "",
                    "&#55FF55Click to select"));
        }

        // The lore only previews the configured default. Clicking sends a null reason to
        // ConfirmMenu.
        inventory.setItem(40, GuiUtil.item(Material.LIME_DYE, "&#55FF55&lDefault reason",
                "&#7A7A7A" + plugin.getConfig().getString("settings.default-reason", "Rule violation")));

        inventory.setItem(36, GuiUtil.item(Material.ARROW, "&#E8E8E8« Back"));
        inventory.setItem(44, GuiUtil.item(Material.STRUCTURE_VOID, "&#FF5555&l✕ Close"));
    }

    private List<String> reasonsList() {
        // Read from config on every call, so draw() and handleClick() each get the list as
        // currently configured.
        List<String> reasons = plugin.getConfig().getStringList("gui.reasons");
        if (reasons == null || reasons.isEmpty()) {
            reasons = List.of("Cheating / X-Ray", "Harassment", "Chat spam", "Griefing",
                    "Advertising", "Punishment evasion", "Toxic behaviour", "Rule violation",
                    "Gameplay disruption", "Other");
        }
        return reasons;
    }

    @Override
    public void handleClick(int slot, ClickType click, ItemStack item) {
        if (slot == 36) {
            if (fromDuration) {
                // Rebuilds the DurationMenu kind from the action, since the kind itself is not
                // stored.
                new DurationMenu(plugin, player, target, kindFor(action)).open();
            } else {
                new PunishTypeMenu(plugin, player, target, PunishTypeMenu.Category.ALL).open();
            }
            return;
        }
        if (slot == 44) { player.closeInventory(); return; }
        if (slot == 40) {
            new ConfirmMenu(plugin, player, target, action, duration, null, fromDuration).open();
            return;
        }

        List<String> reasons = reasonsList();
        int[] slots = {19, 20, 21, 22, 23, 24, 25, 29, 30, 31};
        // Slot i maps to preset i, the same pairing draw() used. A slot with no preset behind it
        // matches nothing, and the click does nothing.
        for (int i = 0; i < slots.length && i < reasons.size(); i++) {
            if (slots[i] == slot) {
                new ConfirmMenu(plugin, player, target, action, duration, reasons.get(i), fromDuration).open();
                return;
            }
        }
    }

    /**
     * TEMP_MUTE and IP_BAN map to their own kinds, and every other action maps to TEMP_BAN.
     */
    private static DurationMenu.Kind kindFor(ConfirmMenu.Action action) {
        return switch (action) {
            case TEMP_MUTE -> DurationMenu.Kind.TEMP_MUTE;
            case IP_BAN -> DurationMenu.Kind.IP_BAN;
            default -> DurationMenu.Kind.TEMP_BAN;
        };
    }
}
