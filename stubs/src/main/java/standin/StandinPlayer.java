// Server stand-in: a player, online or known from an earlier join. What reaches the player's
// screen is printed, tagged with the player's name.
package standin;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

class StandinPlayer implements Player {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private boolean online;
    private boolean playedBefore;
    private InetSocketAddress address;
    private Location location;
    private InventoryView view;
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private boolean gravity = true;
    private boolean allowFlight;
    private boolean flying;
    private boolean glowing;
    private float walkSpeed = 0.2f;
    private float flySpeed = 0.1f;
    private Vector velocity = new Vector(0, 0, 0);

    StandinPlayer(Server server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    /** Known from an earlier run: has played before. */
    StandinPlayer played() {
        playedBefore = true;
        return this;
    }

    void connect(InetSocketAddress address, Location spawn) {
        this.address = address;
        this.location = spawn;
        this.online = true;
        this.playedBefore = true;
    }

    void disconnect() { online = false; }

    InventoryView getView() { return view; }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public InetSocketAddress getAddress() { return address; }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(name, permission); }
    @Override public boolean isOp() { return server.isOp(name); }

    @Override
    public void sendMessage(String message) { server.show(name, message); }

    @Override
    public void kickPlayer(String message) {
        if (!online) return;
        server.show(name + " kicked", message);
        server.quit(this);
    }

    /**
     * The fade-in, stay and fade-out times are ignored here, whereas Bukkit uses them to time the
     * title on screen.
     */
    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.show(name + " title", title + " | " + subtitle);
    }

    /**
     * Plays nothing: this stub ignores all four arguments, whereas Bukkit sends the sound to the
     * player's client.
     */
    @Override
    public void playSound(Location loc, Sound sound, float volume, float pitch) {
    }

    @Override public Location getLocation() { return location.clone(); }
    @Override public Location getEyeLocation() { return location.clone().add(0, 1.62, 0); }
    @Override public World getWorld() { return location.getWorld(); }

    /**
     * This stub always returns true and only stores a copy of the target; Bukkit's teleport can
     * return false when the teleport fails or is cancelled.
     */
    @Override
    public boolean teleport(Location loc) {
        location = loc.clone();
        return true;
    }

    /**
     * Fixed at false in this stub, unlike Bukkit, which reports whether the player is actually
     * dead.
     */
    @Override public boolean isDead() { return false; }
    /**
     * Fixed at survival in this stub, unlike Bukkit, which returns the player's current game mode.
     */
    @Override public GameMode getGameMode() { return GameMode.SURVIVAL; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public void setAllowFlight(boolean allow) { this.allowFlight = allow; }
    @Override public void setFlying(boolean flying) { this.flying = flying; }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity; }
    @Override public void setWalkSpeed(float speed) { this.walkSpeed = speed; }
    @Override public void setFlySpeed(float speed) { this.flySpeed = speed; }
    @Override public void setGlowing(boolean glowing) { this.glowing = glowing; }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType type, BaseComponent... components) {
                String text = BaseComponent.toPlainText(components);
                server.show(type == ChatMessageType.ACTION_BAR ? name + " actionbar" : name, text);
            }
        };
    }

    /** Opening a menu over another one closes the other first. */
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(inventory);
        server.show(name + " menu", inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            String itemName = item == null ? null : item.getItemMeta().getDisplayName();
            if (itemName != null && !ChatColor.stripColor(itemName).isBlank()) {
                server.print("  " + slot + ": " + itemName);
            }
        }
    }

    @Override
    public void closeInventory() {
        InventoryView closing = view;
        if (closing == null) return;
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
    }
}
