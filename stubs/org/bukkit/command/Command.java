// Stand-in for the server API: a command from plugin.yml, by its name.
package org.bukkit.command;

public final class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
