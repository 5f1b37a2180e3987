// Stand-in for the Bukkit server API: items dragged across slots of an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {

    private final HumanEntity who;

    public InventoryDragEvent(HumanEntity who, InventoryView view) {
        super(view);
        this.who = who;
    }

    public HumanEntity getWhoClicked() { return who; }
}
