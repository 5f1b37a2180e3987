// Stand-in for the Bukkit server API: base of every event. Cancelling only means something for
// the events whose caller checks it (chat, command, click, drag, damage).
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
