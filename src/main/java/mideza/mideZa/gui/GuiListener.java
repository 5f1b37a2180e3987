/*
 * Routes inventory events to the menu a player has open: register stores the menu under the
 * player's UUID, clicks and drags in it are cancelled, clicks on the menu's own slots go to
 * handleClick, and closing that inventory drops the entry and calls onClose.
 */
package mideza.mideZa.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public class GuiListener implements Listener {

    // Отслеживаем открытые GUI по UUID игрока.
    private static final Map<UUID, AbstractMenu> OPEN = new ConcurrentHashMap<>();

    public static void register(Player p, AbstractMenu menu) {
        OPEN.put(p.getUniqueId(), menu);
    }

    public static void unregister(Player p) {
        OPEN.remove(p.getUniqueId());
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        AbstractMenu menu = OPEN.get(p.getUniqueId());
        if (menu == null) return;
        // Clicks are cancelled when either the top inventory or the event inventory is the menu,
        // so clicks in the player's own inventory below it are blocked too.
        if (!e.getView().getTopInventory().equals(menu.getInventory()) &&
                !e.getInventory().equals(menu.getInventory())) return;
        e.setCancelled(true);
        // A click outside the window has no clicked inventory, so it stays cancelled but reaches
        // no handler.
        if (e.getClickedInventory() == null) return;
        if (!e.getClickedInventory().equals(menu.getInventory())) return;
        menu.handleClick(e.getSlot(), e.getClick(), e.getCurrentItem());
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        AbstractMenu menu = OPEN.get(p.getUniqueId());
        if (menu == null) return;
        if (e.getInventory().equals(menu.getInventory())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        AbstractMenu menu = OPEN.get(p.getUniqueId());
        if (menu == null) return;
        // Closing any other inventory leaves the stored entry in place.
        if (!e.getInventory().equals(menu.getInventory())) return;
        OPEN.remove(p.getUniqueId());
        menu.onClose();
    }
}
