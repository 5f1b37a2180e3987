/*
 * Base for chest menus. The constructor creates an ownerless inventory with a colorized title.
 * open draws the contents, registers the menu with GuiListener for its player and then shows it.
 * Subclasses supply draw and handleClick, and onClose defaults to doing nothing.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;
import mideza.mideZa.util.ColorUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Base menu contract.
 */
public abstract class AbstractMenu {

    protected final MideZa plugin;
    protected final Player player;
    protected final Inventory inventory;

    protected AbstractMenu(MideZa plugin, Player player, int size, String title) {
        this.plugin = plugin;
        this.player = player;
        this.inventory = Bukkit.createInventory(null, size, ColorUtil.colorize(title));
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void open() {
        draw();
        GuiListener.register(player, this);
        player.openInventory(inventory);
    }

    protected abstract void draw();

    public abstract void handleClick(int slot, ClickType click, ItemStack item);

    /**
     * Invoked when the player closes this menu (inventory close).
     */
    public void onClose() {
        // default no-op
    }

    protected void redraw() {
        // draw only sets the slots it uses, so without clearing first, items from the previous
        // drawing would stay in slots left empty this time.
        inventory.clear();
        draw();
    }
}
