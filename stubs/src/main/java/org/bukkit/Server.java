// Stand-in for a Minecraft server: loads the plug-in plugin.yml names, reads console lines, ticks 20 times a second.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final File folder;
    public final Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
    final Map<String, Player> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final BanList bans = new BanList();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long ticks;

    public Server(File folder) throws ReflectiveOperationException {
        this.folder = folder;
        Bukkit.server = this;
        ((JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance()).onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            Thread.sleep(50);
            while (in.ready()) {
                String line = in.readLine();
                if (line.equals("stop")) {
                    System.exit(0);
                }
                server.console(line);
            }
            server.tick();
        }
    }

    public void console(String line) throws ReflectiveOperationException {
        String[] words = line.replace("/", " ").trim().split(" +");
        Command command = commands.get(words[0]);
        // "join <name>", optionally ending in " op", simulates a login; a real Bukkit console has
        // no such command.
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], line.endsWith(" op"));
        } else if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else {
            command.execute(System.out::println, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void join(String name, boolean op) throws ReflectiveOperationException {
        if (bans.isBanned(name)) {
            System.out.println(name + " is banned");
            return;
        }
        Player player = player(name);
        // Each join sets op from the console line, whereas in Bukkit op status persists between
        // logins.
        player.op = op;
        player.online = true;
        System.out.println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void tick() {
        ticks++;
        for (Map.Entry<Runnable, Long> task : List.copyOf(tasks.entrySet())) {
            if (task.getValue() <= ticks && tasks.remove(task.getKey()) != null) {
                task.getKey().run();
            }
        }
    }

    public void schedule(Runnable task, long delay) {
        tasks.put(task, ticks + delay);
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        return ((Map<?, ?>) description.get("commands")).containsKey(name) ? commands.computeIfAbsent(name, key -> new Command()) : null;
    }

    public static class PluginManager {
        private final List<Listener> listeners = new ArrayList<>();

        public void registerEvents(Listener listener, JavaPlugin plugin) {
            listeners.add(listener);
        }

        void callEvent(Object event) throws ReflectiveOperationException {
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    // Every @EventHandler method of every listener gets each event, in
                    // registration order, with no check of its parameter type and no priority
                    // order; Bukkit dispatches by event type and priority.
                    if (method.isAnnotationPresent(EventHandler.class)) {
                        method.invoke(listener, event);
                    }
                }
            }
        }
    }
}
