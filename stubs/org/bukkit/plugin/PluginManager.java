// Stand-in for the server API: event listeners and the names of enabled plug-ins.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<String> enabled = new HashSet<>();

    /**
     * The plugin argument is ignored, so a listener is kept even for a plug-in that is not
     * enabled, where the real call throws.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    /** Calls each registered @EventHandler method whose one parameter takes this event. */
    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException exception) {
                        System.out.println("Could not pass " + event.getClass().getSimpleName() + ": " + exception.getCause());
                    }
                }
            }
        }
    }

    public void setEnabled(String name, boolean isEnabled) {
        if (isEnabled) {
            enabled.add(name);
        } else {
            enabled.remove(name);
        }
    }

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }
}
