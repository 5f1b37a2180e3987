package mideza.mideZa.listener;

import mideza.mideZa.MideZa;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Keeps a player from taking damage while the punishment lift plays; ChatListener blocks the
 * same player's chat and commands.
 */
public class AnimationProtectListener implements Listener {

    private final MideZa plugin;

    public AnimationProtectListener(MideZa plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && plugin.getAnimationManager().isAnimating(player)) {
            event.setCancelled(true);
        }
    }
}
