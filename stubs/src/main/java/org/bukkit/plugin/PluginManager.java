// Stand-in for the Bukkit server API: registers listeners and delivers events to their
// @EventHandler methods in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final Logger logger;

    public PluginManager(Logger logger) { this.logger = logger; }

    public synchronized void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned, so a non-public @EventHandler never runs; Bukkit also
        // scans the listener's declared methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            // A handler with the wrong signature is dropped silently, where Bukkit logs an error
            // for it.
            if (info != null && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, m, info));
            }
        }
        // Stable sort: the same priority keeps registration order.
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    public void callEvent(Event event) {
        List<Handler> snapshot;
        synchronized (this) {
            snapshot = List.copyOf(handlers);
        }
        for (Handler h : snapshot) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + h.listener().getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
