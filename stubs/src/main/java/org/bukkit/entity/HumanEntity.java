// Stand-in for the Bukkit server API: an entity that can have a menu open.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;

public interface HumanEntity extends Entity {

    void openInventory(Inventory inventory);

    void closeInventory();
}
