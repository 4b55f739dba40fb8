// Part of the stand-in of the Minecraft server (see README): the server itself. It loads one
// plug-in, runs its scheduler by ticks, fires the events, prints every message and reads its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private static final Pattern PLAYER_LINE = Pattern.compile("(\\S+): (.*)");

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
    /** Every player who has joined, by lower-case name, and those online in join order. */
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final List<ServerPlayer> online = new ArrayList<>();
    private final Map<String, Object> permissions;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[to console] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            // A real console is an operator and still fails nodes whose plugin.yml default is
            // false; this stub's console passes every node.
            return true;
        }
    };

    /**
     * Reads plugin.yml through the loader, creates the plug-in's main class and enables it, with
     * its data in plugins/name/ under the folder.
     */
    public Server(File folder, ClassLoader loader, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        Bukkit.server = this;
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        permissions = description.getMap("permissions");
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<? extends Player> getOnlinePlayers() {
        // Returns the live, changeable list, where a real server returns an unmodifiable view.
        return online;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public Player getPlayerExact(String name) {
        ServerPlayer player = players.get(name.toLowerCase());
        return online.contains(player) ? player : null;
    }

    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return players.get(name.toLowerCase());
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean console(String line) {
        if (line.isBlank() || line.startsWith("#")) return true;
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 ? world(words[2]) : null);
                case "quit" -> {
                    ServerPlayer player = player(words[1]);
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    online.remove(player);
                }
                case "op" -> player(words[1]).op = true;
                case "world" -> {
                    ServerPlayer player = player(words[1]);
                    player.world = world(words[2]);
                    pluginManager.callEvent(new PlayerChangedWorldEvent(player));
                }
                case "death" -> {
                    ServerPlayer player = player(words[1]);
                    player.killer = words.length > 2 ? player(words[2]) : null;
                    pluginManager.callEvent(new PlayerDeathEvent(player));
                }
                case "tick" -> {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        worlds.forEach(world -> world.time = (world.time + 1) % 24000);
                        scheduler.tick();
                    }
                }
                case "tab" -> {
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    dispatch(sender, line.split(" ", 3)[2], true);
                }
                case "board" -> {
                    List<String> rows = player(words[1]).scoreboard.sidebar();
                    out.println(rows == null ? words[1] + " has no sidebar" : "Sidebar of " + words[1] + ":");
                    if (rows != null) rows.forEach(row -> out.println("  " + row));
                }
                case "stop" -> {
                    plugin.onDisable();
                    out.println("Server stopped");
                    return false;
                }
                default -> {
                    Matcher matcher = PLAYER_LINE.matcher(line);
                    if (matcher.matches()) {
                        dispatch(player(matcher.group(1)), matcher.group(2), false);
                    } else {
                        dispatch(console, line, false);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        return true;
    }

    private void join(String name, World world) {
        ServerPlayer player = players.computeIfAbsent(name.toLowerCase(), key -> new ServerPlayer(name));
        if (world != null) player.world = world;
        player.scoreboard = scoreboardManager.getMainScoreboard();
        online.remove(player);
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = players.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private World world(String name) {
        World world = getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    /** Splits a command line on single spaces and runs it, or prints the last word's completions. */
    private void dispatch(CommandSender sender, String commandLine, boolean tab) {
        String[] parts = commandLine.split(" ", -1);
        String label = parts[0].startsWith("/") ? parts[0].substring(1) : parts[0];
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = plugin.getCommand(label);
        if (command == null || command.getExecutor() == null) {
            out.println("Unknown command: " + label);
        } else if (!tab) {
            command.getExecutor().onCommand(sender, command, label, args);
        } else if (command.getTabCompleter() != null) {
            out.println("Completions: " + command.getTabCompleter().onTabComplete(sender, command, label, args));
        }
    }

    /** A player, online or not, who has joined at least once. */
    private final class ServerPlayer implements Player {

        private final String name;
        private final UUID uuid;
        private World world = worlds.get(0);
        private boolean op;
        private Player killer;
        private Scoreboard scoreboard;

        ServerPlayer(String name) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public boolean hasPlayedBefore() {
            // Always true in this stub, even on a first join, where a real server reports false.
            return true;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public World getWorld() {
            return world;
        }

        /**
         * Ping, health, level and total experience stay at 0, 20, 0 and 0 in this stub, while a
         * real server reports the player's actual values.
         */
        @Override
        public int getPing() {
            return 0;
        }

        @Override
        public double getHealth() {
            return 20;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public int getTotalExperience() {
            return 0;
        }

        @Override
        public Player getKiller() {
            return killer;
        }

        @Override
        public Scoreboard getScoreboard() {
            return scoreboard;
        }

        @Override
        public void setScoreboard(Scoreboard scoreboard) {
            this.scoreboard = scoreboard;
        }

        /** The node's default in plugin.yml: true for everyone, false for no one, otherwise ops. */
        @Override
        public boolean hasPermission(String node) {
            Object permission = permissions.get(node);
            // Only the plugin.yml default is read and any value other than true or false means ops
            // only, so a "not op" default goes to ops here, the reverse of a real server, and no
            // permission attachments are consulted.
            String def = permission instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : "op";
            return def.equals("true") || (!def.equals("false") && op);
        }

        @Override
        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }
    }

    /** Starts the server in the current folder with the plug-in jar given, reading the console from stdin. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader());
        Server server = new Server(new File("."), loader, out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.console(line)) return;
        }
        server.console("stop");
    }
}
