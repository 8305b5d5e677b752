// Stand-in for the game server that hosts the plug-in: it loads the plug-in from plugin.yml, ticks
// 20 times a second and runs console lines; it has no world, so game commands are only printed.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer {
    private static final Pattern CHAT = Pattern.compile("(\\w+): (.*)");

    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final PluginManager pluginManager = new PluginManager();
    public final Sender console = new Sender("CONSOLE");
    /** Commands that a real server's game would run, such as rewards, in the order given. */
    public final List<String> gameCommands = new ArrayList<>();
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final File pluginsFolder;
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The end of input stops the server below, as a closed console does.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long nextTick = System.nanoTime() + 50_000_000L;
            // One line a tick, so a piped script sees each line's scheduled work before the next.
            String line = lines.poll();
            if (line != null && line.trim().equals("stop")) {
                server.stop();
                return;
            }
            if (line != null) {
                server.run(line);
            }
            server.tick();
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }

    /** Loads the plug-in that plugin.yml on the classpath names, with PlaceholderAPI enabled first. */
    public void start() throws ReflectiveOperationException, IOException {
        try (InputStream stream = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(stream);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, description.getName()), description);
        pluginManager.setEnabled("PlaceholderAPI", true);
        System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        // Bukkit marks a plug-in enabled before its onEnable runs and disabled before onDisable;
        // here the mark is set only after onEnable returns and cleared after onDisable.
        pluginManager.setEnabled(description.getName(), true);
    }

    public void stop() {
        System.out.println("Disabling " + description.getName());
        plugin.onDisable();
        pluginManager.setEnabled(description.getName(), false);
    }

    public void tick() {
        scheduler.tick();
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    /**
     * Runs a console line: "NAME: text" is NAME chatting or, with a leading slash, running a
     * command; "op NAME" and "papi parse NAME text" are the server's own; anything else is a
     * console command.
     */
    public void run(String line) {
        Matcher chat = CHAT.matcher(line);
        String[] words = line.trim().split("\\s+", 4);
        if (chat.matches()) {
            OnlinePlayer player = player(chat.group(1));
            String text = chat.group(2);
            if (text.startsWith("/")) {
                dispatch(player, text.substring(1));
            } else {
                System.out.println("<" + player.getName() + "> " + text);
                // Bukkit fires this event for player chat off the main thread; here it runs
                // synchronously on the ticking thread.
                pluginManager.callEvent(new AsyncPlayerChatEvent(player, text));
            }
        } else if (words.length == 2 && words[0].equals("op")) {
            operators.add(words[1].toLowerCase(Locale.ROOT));
            System.out.println("Made " + words[1] + " a server operator");
        } else if (words.length >= 3 && words[0].equals("papi") && words[1].equals("parse")) {
            System.out.println(PlaceholderAPI.setPlaceholders(offlinePlayer(words[2]), words.length == 4 ? words[3] : ""));
        } else if (!line.isBlank()) {
            dispatch(console, line);
        }
    }

    /** Gives a command to the plug-in when plugin.yml names it; a game's command is only printed. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String command = description.commandFor(words[0]);
        if (command == null) {
            gameCommands.add(commandLine);
            System.out.println("(game command, run by a real server) " + commandLine);
            return false;
        }
        return plugin.onCommand(sender, new Command(command), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The online player of that name, who joins on first use. */
    public OnlinePlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> {
            System.out.println(name + " joined the game");
            return new OnlinePlayer(name);
        });
    }

    public Collection<? extends Player> onlinePlayers() {
        return List.copyOf(players.values());
    }

    public OfflinePlayer offlinePlayer(String name) {
        OnlinePlayer online = players.get(name.toLowerCase(Locale.ROOT));
        return online != null ? online : new Offline(offlineId(name), name);
    }

    /** The id that an offline-mode server gives the name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
    }

    /** The console or a player: prints each message it receives and keeps it, without colour codes. */
    public class Sender implements CommandSender {
        public final List<String> messages = new ArrayList<>();
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            String plain = message.replaceAll("\u00a7.", "");
            messages.add(plain);
            System.out.println(this == console ? plain : "[to " + name + "] " + plain);
        }

        @Override
        public boolean hasPermission(String permission) {
            // An operator here holds every permission, while Bukkit withholds from operators those
            // permissions whose default is false.
            return this == console || operators.contains(name.toLowerCase(Locale.ROOT)) || description.grantedByDefault(permission);
        }
    }

    public final class OnlinePlayer extends Sender implements Player {
        public final List<Sound> soundsHeard = new ArrayList<>();
        private final UUID uuid;

        OnlinePlayer(String name) {
            super(name);
            this.uuid = offlineId(name);
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public Location getLocation() {
            return new Location();
        }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            soundsHeard.add(sound);
            System.out.println(getName() + " hears " + sound);
        }
    }
}
