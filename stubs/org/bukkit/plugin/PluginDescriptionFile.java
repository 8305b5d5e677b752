// Stand-in for the server API: what plugin.yml says of the plug-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    /** The command that the label names, by its name or an alias, or null when it names none. */
    public String commandFor(String label) {
        Map<String, Map<String, Object>> commands = section("commands");
        for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
            Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
            if (command.getKey().equalsIgnoreCase(label)
                    || aliases instanceof List<?> list && list.stream().anyMatch(alias -> label.equalsIgnoreCase(String.valueOf(alias)))) {
                return command.getKey();
            }
        }
        return null;
    }

    /** Whether everyone holds the permission, as its default: true says. */
    public boolean grantedByDefault(String permission) {
        Map<String, Object> entry = section("permissions").get(permission);
        return entry != null && Boolean.TRUE.equals(entry.get("default"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Object value = yaml.get(key);
        return value instanceof Map<?, ?> ? (Map<String, Map<String, Object>>) value : Map.of();
    }
}
