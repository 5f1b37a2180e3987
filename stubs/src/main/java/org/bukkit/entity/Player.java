// Stand-in for the Bukkit server API: a player who is (or was) online.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    @Override
    String getName();

    InetSocketAddress getAddress();

    void kickPlayer(String message);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getEyeLocation();

    boolean teleport(Location location);

    boolean isDead();

    GameMode getGameMode();

    void setGravity(boolean gravity);

    void setAllowFlight(boolean allow);

    void setFlying(boolean flying);

    void setVelocity(Vector velocity);

    void setWalkSpeed(float speed);

    void setFlySpeed(float speed);

    void setGlowing(boolean glowing);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    Spigot spigot();

    /** Chat-component messages, such as the action bar. */
    abstract class Spigot {
        /**
         * Abstract here, while in the Spigot API this class is concrete and its methods throw
         * UnsupportedOperationException unless the server overrides them.
         */
        public abstract void sendMessage(ChatMessageType type, BaseComponent... components);
    }
}
