// Stand-in for the Bukkit server API: a player's menu closing.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

    private final HumanEntity player;

    public InventoryCloseEvent(HumanEntity player, InventoryView view) {
        super(view);
        this.player = player;
    }

    public HumanEntity getPlayer() { return player; }
}
