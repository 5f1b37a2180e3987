/*
 * Intercepts chat and commands from players who are in a punishment animation or under an active
 * mute. Both handlers run at HIGHEST priority and skip events that are already cancelled. An
 * animation blocks everything before the mute lookup runs. A shadow mute lets chat through but
 * narrows the recipients to the sender, so the player notices nothing. A normal mute cancels the
 * message and passes it to the mute manager, and only non-shadow mutes have their commands
 * checked.
 */
package mideza.mideZa.listener;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.util.ColorUtil;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.TimeUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Control chat y comandos para jugadores muteados.
 */
public class ChatListener implements Listener {

    private final MideZa plugin;

    public ChatListener(MideZa plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Durante la animación el jugador no puede chatear.
        if (plugin.getAnimationManager().isAnimating(player)) {
            event.setCancelled(true);
            return;
        }

        // The lookup uses the player's UUID, and an empty result means no active mute, so the
        // message goes through unchanged.
        Optional<MuteEntry> muteOpt =
                plugin.getMuteManager().getActiveMute(player.getUniqueId());
        if (muteOpt.isEmpty()) return;

        MuteEntry mute = muteOpt.get();

        if (mute.isShadow()) {
            // Shadow mute: el mensaje sólo le llega al propio jugador.
            Set<Player> recipients = event.getRecipients();
            // Removing through the iterator avoids a ConcurrentModificationException on the
            // recipient set. The event stays uncancelled, so the sender still sees their own line.
            Iterator<Player> it = recipients.iterator();
            while (it.hasNext()) {
                Player p = it.next();
                if (!p.getUniqueId().equals(player.getUniqueId())) {
                    it.remove();
                }
            }
            if (plugin.getConfig().getBoolean("mute.shadow-log-console", true)) {
                Bukkit.getConsoleSender().sendMessage(
                        ColorUtil.colorize("&#7A7A7A[ShadowMute] &#AAAAAA"
                                + player.getName() + "&#7A7A7A: &#E8E8E8" + event.getMessage()));
            }
            return;
        }

        // This chat event fires off the main thread, so the manager's handling is scheduled onto
        // the server thread with runTask instead of being called here.
        event.setCancelled(true);
        Bukkit.getScheduler().runTask(plugin,
                () -> plugin.getMuteManager().handleMutedChat(player, mute));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();

        if (plugin.getAnimationManager().isAnimating(player)) {
            event.setCancelled(true);
            MessageUtil.send(player, "animation.blocked-command");
            return;
        }

        Optional<MuteEntry> muteOpt =
                plugin.getMuteManager().getActiveMute(player.getUniqueId());
        if (muteOpt.isEmpty()) return;

        MuteEntry mute = muteOpt.get();
        // Shadow-muted players keep full command access, which avoids revealing the mute.
        if (mute.isShadow()) return;

        if (plugin.getMuteManager().isCommandBlocked(event.getMessage(), mute)) {
            event.setCancelled(true);
            MessageUtil.send(player, "mute.blocked-command", Map.of(
                    "remaining", TimeUtil.formatRemaining(mute.getExpiresAt()),
                    "reason", mute.getReason()
            ));
        }
    }
}
