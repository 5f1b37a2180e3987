package mideza.mideZa.gui;

import mideza.mideZa.util.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Item and layout helpers shared by the menus. Names and lore are colorized here.
 */
public final class GuiUtil {

    private GuiUtil() {
    }

    /** A pane with a blank name in every slot of the first and last row and column. */
    public static void border(Inventory inventory, Material material) {
        ItemStack pane = item(material, " ");
        int rows = inventory.getSize() / 9;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            int row = slot / 9;
            int col = slot % 9;
            if (row == 0 || row == rows - 1 || col == 0 || col == 8) inventory.setItem(slot, pane);
        }
    }

    /** The same pane in every slot still empty. */
    public static void fill(Inventory inventory, Material material) {
        ItemStack pane = item(material, " ");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) == null) inventory.setItem(slot, pane);
        }
    }

    public static ItemStack item(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ColorUtil.colorize(name));
        meta.setLore(Arrays.stream(lore).map(ColorUtil::colorize).toList());
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack glow(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;
    }

    /** A player head showing that player's skin. */
    public static ItemStack skull(OfflinePlayer owner, String name, List<String> lore) {
        ItemStack item = item(Material.PLAYER_HEAD, name, lore.toArray(new String[0]));
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(owner);
        item.setItemMeta(meta);
        return item;
    }

    /** A mutable list, so callers can add lines. */
    public static List<String> lore(String... lines) {
        return new ArrayList<>(Arrays.asList(lines));
    }
}
