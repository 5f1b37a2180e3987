// Stand-in for the Bukkit server API: a chat line and the players who will see it.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {

    private final String message;
    private final Set<Player> recipients;

    public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
        super(player);
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() { return message; }

    /** Mutable: removing a player keeps the line from them. */
    public Set<Player> getRecipients() { return recipients; }
}
