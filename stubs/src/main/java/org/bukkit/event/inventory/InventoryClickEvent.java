// Stand-in for the Bukkit server API: a click on a slot of an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {

    private final HumanEntity who;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;

    /** clicked is null for a click outside every inventory window. */
    public InventoryClickEvent(HumanEntity who, InventoryView view, Inventory clicked, int slot, ClickType click) {
        super(view);
        this.who = who;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return clicked == null ? null : clicked.getItem(slot); }
}
