// Stand-in for the Bukkit server API: an event about the menu a player has open.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {

    private final InventoryView view;

    protected InventoryEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }

    /** The top (menu) inventory of the view. */
    public Inventory getInventory() { return view.getTopInventory(); }
}
