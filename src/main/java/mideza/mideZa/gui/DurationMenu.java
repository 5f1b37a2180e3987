/*
 * Offers a fixed set of punishment durations for one target player and passes the chosen one on.
 * The constructor fixes the target and the punishment kind. draw lays out one icon per preset.
 * handleClick maps the clicked slot back to the same preset by index, parses its raw value, turns
 * the kind into a confirm action and opens a reason menu with that duration. Back reopens the
 * punishment type list and close shuts the inventory.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;
import mideza.mideZa.util.TimeUtil;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class DurationMenu extends AbstractMenu {

    public enum Kind {
        TEMP_BAN, IP_BAN, TEMP_MUTE
    }

    private final OfflinePlayer target;
    private final Kind kind;

    // label, raw duration value, icon
    private static final Object[][] PRESETS = {
            {"30 minutes", "30m", Material.LIGHT_GRAY_DYE},
            {"1 hour", "1h", Material.GRAY_DYE},
            {"6 hours", "6h", Material.YELLOW_DYE},
            {"12 hours", "12h", Material.ORANGE_DYE},
            {"1 day", "1d", Material.ORANGE_CONCRETE},
            {"3 days", "3d", Material.RED_DYE},
            {"7 days", "7d", Material.RED_CONCRETE},
            {"14 days", "14d", Material.NETHER_WART},
            {"30 days", "30d", Material.REDSTONE_BLOCK},
            {"Permanent", "permanent", Material.BARRIER}
    };

    public DurationMenu(MideZa plugin, Player player, OfflinePlayer target, Kind kind) {
        // A 45-slot inventory has five rows, so slot 36 is the bottom-left corner and 44 the
        // bottom-right, where the back and close buttons sit. A null target name shows as "?" in
        // the title but as "Unknown" in the header item.
        super(plugin, player, 45, "&#FFAA00&lDuration &#5A5A5A│ &#E8E8E8"
                + (target.getName() != null ? target.getName() : "?"));
        this.target = target;
        this.kind = kind;
    }

    @Override
    protected void draw() {
        GuiUtil.border(inventory, Material.ORANGE_STAINED_GLASS_PANE);
        GuiUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);

        String name = target.getName() != null ? target.getName() : "Unknown";
        inventory.setItem(4, GuiUtil.item(Material.CLOCK, "&#FFD700&lSelect duration",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Player: &#55C1FF" + name,
                "&#E8E8E8Type: &#FFAA00" + kindLabel(),
                "&#7A7A7A─────────────────"));

        // Slot i holds preset i. The seven presets from 30 minutes to 7 days fill slots 19–25, and
        // 14 days, 30 days and Permanent go to 29–31. This array must match the one in
        // handleClick, or clicks resolve to the wrong duration. The loop stops at the shorter of
        // the two lists, so any extra presets are not shown.
        int[] slots = {19, 20, 21, 22, 23, 24, 25, 29, 30, 31};
        for (int i = 0; i < PRESETS.length && i < slots.length; i++) {
            String label = (String) PRESETS[i][0];
            String raw = (String) PRESETS[i][1];
            Material mat = (Material) PRESETS[i][2];
            long ms = TimeUtil.parseDuration(raw);
            inventory.setItem(slots[i], GuiUtil.item(mat, "&#E8E8E8&l" + label,
                    "&#7A7A7A─────────────────",
                    "&#A0A0A0Value: &#FFFFFF" + raw,
                    "&#A0A0A0Duration: &#FFAA00" + TimeUtil.formatDuration(ms),
                    "",
                    "&#55FF55Click to select"));
        }

        inventory.setItem(36, GuiUtil.item(Material.ARROW, "&#E8E8E8« Back"));
        inventory.setItem(44, GuiUtil.item(Material.STRUCTURE_VOID, "&#FF5555&l✕ Close"));
    }

    private String kindLabel() {
        // A switch expression over an enum with no default must cover every constant. Adding a
        // Kind therefore fails to compile until both this label and the action mapping in
        // handleClick handle it.
        return switch (kind) {
            case TEMP_BAN -> "Temporary ban";
            case IP_BAN -> "IP ban";
            case TEMP_MUTE -> "Temporary mute";
        };
    }

    @Override
    public void handleClick(int slot, ClickType click, ItemStack item) {
        if (slot == 36) {
            new PunishTypeMenu(plugin, player, target, PunishTypeMenu.Category.ALL).open();
            return;
        }
        if (slot == 44) {
            player.closeInventory();
            return;
        }
        int[] slots = {19, 20, 21, 22, 23, 24, 25, 29, 30, 31};
        // For example, a click on slot 29 matches index 7, reads "14d" and parses it again rather
        // than reusing the value from draw. Clicks on the header, border or filler slots match
        // nothing and do nothing.
        for (int i = 0; i < slots.length && i < PRESETS.length; i++) {
            if (slots[i] == slot) {
                String raw = (String) PRESETS[i][1];
                long duration = TimeUtil.parseDuration(raw);
                // Each kind maps one-to-one to the ConfirmMenu action of the same name, so the
                // chosen duration travels with that action into the reason step.
                ConfirmMenu.Action action = switch (kind) {
                    case TEMP_BAN -> ConfirmMenu.Action.TEMP_BAN;
                    case IP_BAN -> ConfirmMenu.Action.IP_BAN;
                    case TEMP_MUTE -> ConfirmMenu.Action.TEMP_MUTE;
                };
                new ReasonMenu(plugin, player, target, action, duration, true).open();
                return;
            }
        }
    }
}
