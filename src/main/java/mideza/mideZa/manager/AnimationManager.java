/*
 * Keeps at most one punishment animation per player. The map holds the running animation so it can
 * be cancelled. The set answers isAnimating for listeners that query it from async threads, which
 * is why both collections are concurrent. If play skips the animation, onComplete runs at once;
 * otherwise it runs from the finish callback after both entries are cleared.
 */
package mideza.mideZa.manager;

import mideza.mideZa.MideZa;
import mideza.mideZa.animation.PunishmentAnimation;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

public class AnimationManager {

    private final MideZa plugin;
    private final Map<UUID, PunishmentAnimation> active = new ConcurrentHashMap<>();
    private final Set<UUID> animating = ConcurrentHashMap.newKeySet();

    public AnimationManager(MideZa plugin) { this.plugin = plugin; }

    public boolean isAnimating(UUID uuid) { return animating.contains(uuid); }
    public boolean isAnimating(Player p) { return p != null && isAnimating(p.getUniqueId()); }

    public void play(Player target, boolean banStyle, Consumer<Player> onComplete) {
        // A null or offline target still gets the callback, so onComplete must accept a null
        // player.
        if (target == null || !target.isOnline()) {
            if (onComplete != null) onComplete.accept(target);
            return;
        }

        boolean enabled = plugin.getConfig().getBoolean("animation.enabled", true);
        if (!enabled || target.hasPermission("mideza.bypass.animation")) {
            if (onComplete != null) onComplete.accept(target);
            return;
        }

        cancel(target.getUniqueId());

        PunishmentAnimation anim = new PunishmentAnimation(plugin, target, banStyle, finished -> {
            active.remove(target.getUniqueId());
            animating.remove(target.getUniqueId());
            if (onComplete != null) onComplete.accept(finished);
        });

        // The animation is registered before start, so a finish callback fired from inside start
        // removes the entries instead of leaving them stale.
        active.put(target.getUniqueId(), anim);
        animating.add(target.getUniqueId());
        anim.start();
    }

    public void cancel(UUID uuid) {
        PunishmentAnimation anim = active.remove(uuid);
        if (anim != null) anim.cancel();
        animating.remove(uuid);
    }

    public void cancelAll() {
        // Iterates a copy of the keys because cancel removes entries from the map.
        for (UUID uuid : Set.copyOf(active.keySet())) cancel(uuid);
    }
}
