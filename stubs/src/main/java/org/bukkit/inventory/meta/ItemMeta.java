// Stand-in for the Bukkit server API: an item's name, lore and glint.
package org.bukkit.inventory.meta;

import java.util.List;

/**
 * This is a class here, while Bukkit's ItemMeta is an interface.
 */
public class ItemMeta {

    private String displayName;
    private List<String> lore;
    private Boolean glintOverride;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore; }
    public Boolean getEnchantmentGlintOverride() { return glintOverride; }
    public void setEnchantmentGlintOverride(Boolean glint) { this.glintOverride = glint; }
}
