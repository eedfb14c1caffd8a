// Stand-in for Paper's server: loads one plug-in, dispatches its commands and events, and runs its tasks on a tick clock.
package com.pelnoVio.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandinServer implements Server, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<UUID, StandinPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    /**
     * One thread, unlike Paper's pool, so async tasks run one at a time in the order they were
     * handed in.
     */
    private final ExecutorService async = Executors.newSingleThreadExecutor();
    private final StandinSender console = new StandinSender(this, "CONSOLE", true);
    private JavaPlugin plugin;
    private long currentTick;

    // The server runs in the given folder and prints what senders receive to out.
    public StandinServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        loadWorld("world");
    }

    // Loads and enables the plug-in whose plugin.yml the class loader holds.
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        // No metrics server is reachable here, so bStats starts switched off unless told otherwise.
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        ((Map<String, Object>) yml.getOrDefault("commands", Map.of()))
                .keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                .forEach((name, permission) -> permissionDefaults.put(name, String.valueOf(permission.get("default"))));
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))),
                new File(folder, "plugins/" + name), commands);
        plugin.setEnabled(true);
    }

    // Disables the plug-in, then waits for its async work, as a server does on shutdown.
    public void stop() throws InterruptedException {
        plugin.setEnabled(false);
        async.shutdown();
        async.awaitTermination(1, TimeUnit.MINUTES);
    }

    // A permission not declared in plugin.yml defaults to op, as on a real server.
    boolean isDefaultPermission(String permission, boolean op) {
        String value = permissionDefaults.getOrDefault(permission, "op");
        // A default of "not op" gives false for everyone here, while Paper grants it to non-ops. A
        // declared permission with no default key also gives false here, while Paper treats it as
        // op.
        return value.equals("true") || value.equals("op") && op;
    }

    public StandinSender getConsoleSender() {
        return console;
    }

    // The player of that name, created on first use; they are online only once they join.
    public StandinPlayer player(String name) {
        return players.computeIfAbsent(uuidOf(name), uuid -> new StandinPlayer(this, name, uuid));
    }

    /**
     * No join event is fired, unlike Paper, and the player is always placed at 0, 64, 0 in the
     * world named world.
     */
    public StandinPlayer join(String name) {
        StandinPlayer player = player(name);
        player.teleport(new Location(worlds.get("world"), 0, 64, 0, 0, 0));
        player.online = true;
        player.playedBefore = true;
        return player;
    }

    public void quit(StandinPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.online = false;
    }

    public void loadWorld(String name) {
        worlds.put(name, () -> name);
    }

    public void unloadWorld(String name) {
        worlds.remove(name);
    }

    // Runs a command line without its slash; an unknown command is answered as on a real server.
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        // Only the plugin.yml name is looked up, unlike Paper: aliases and the command's
        // permission key are not honoured, and a false result sends no usage message.
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // The completions for the last word of a command line; a trailing space starts an empty word.
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // Without a completer this gives an empty list, where Paper offers the names of online
        // players.
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    // Lets ticks pass, running each task on the tick it is due.
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : tasks) {
                // Tasks run only while tick is called; nothing moves the clock on its own, unlike
                // a running server.
                if (task.due <= currentTick) {
                    tasks.remove(task);
                    if (!task.cancelled) {
                        task.runnable.run();
                    }
                }
            }
        }
    }

    // Waits until every async task handed in so far has finished.
    public void awaitAsync() throws InterruptedException, ExecutionException {
        async.submit(() -> { }).get();
    }

    void print(String who, String text) {
        out.println("[" + who + "] " + text);
    }

    void printMenu(String who, Inventory menu) {
        print(who, "menu " + plain(menu.title()) + " (" + menu.getSize() + " slots)");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null) {
                StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " "
                        + plain(item.getItemMeta().displayName()));
                item.getItemMeta().lore().forEach(lore -> line.append(" | ").append(plain(lore)));
                print(who, line.toString());
            }
        }
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public Player getPlayer(UUID uuid) {
        StandinPlayer player = players.get(uuid);
        return player != null && player.online ? player : null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandinPlayer::isOnline).toList();
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    // A player never seen has no name here, as on a real server.
    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.getOrDefault(uuid, new StandinPlayer(this, null, uuid));
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable runnable) {
        return runTaskLater(owner, runnable, 1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable runnable, long delay) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay));
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable runnable) {
        Task task = new Task(runnable, currentTick);
        async.execute(() -> {
            if (!task.cancelled) {
                runnable.run();
            }
        });
        return task;
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long due;
        private volatile boolean cancelled;

        private Task(Runnable runnable, long due) {
            this.runnable = runnable;
            this.due = due;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
