/*
 * Delays teleports to homes by a configured number of seconds and cancels them if the player moves
 * into another block. Each player has at most one pending warmup, held in the tasks map from start
 * until it completes or is cancelled. Removing the entry from that map decides whether the delayed
 * teleport still runs. Move events must be passed in through handleMove, and cancelAll stops every
 * pending warmup.
 */
package com.pelnoVio.teleport;

import com.pelnoVio.config.MessageService;
import com.pelnoVio.config.PluginConfig;
import com.pelnoVio.model.Home;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class WarmupManager {
    private final JavaPlugin plugin;
    private final MessageService messages;
    private final PluginConfig config;
    private final Map<UUID, WarmupTask> tasks = new ConcurrentHashMap<>();

    public WarmupManager(JavaPlugin plugin, MessageService messages, PluginConfig config) {
        this.plugin = plugin;
        this.messages = messages;
        this.config = config;
    }

    public boolean startWarmup(Player player, Home home) {
        UUID uuid = player.getUniqueId();
        // A second request while one is pending is refused rather than replacing it.
        if (tasks.containsKey(uuid)) {
            messages.send(player, "warmup-already");
            return false;
        }

        // Bypass holders, and any warmup of zero seconds or less, teleport at once and never enter
        // the map.
        if (player.hasPermission("homes-donutsmp.warmup-bypass")) {
            teleportNow(player, home);
            return true;
        }

        int seconds = Math.max(0, config.getWarmupSeconds());
        if (seconds == 0) {
            teleportNow(player, home);
            return true;
        }

        messages.send(player, "teleport-start", Map.of(
                "home", home.getName(),
                "seconds", String.valueOf(seconds)
        ));

        // 20 ticks per second
        BukkitTask task = plugin.getServer().getScheduler().runTaskLater(
                plugin,
                () -> completeWarmup(player, home),
                seconds * 20L
        );
        // The entry is stored in the same tick as scheduling, so it is present before
        // completeWarmup runs at least 20 ticks later.
        tasks.put(uuid, new WarmupTask(task));
        return true;
    }

    public void handleMove(Player player, Location from, Location to) {
        if (to == null) {
            return;
        }
        WarmupTask task = tasks.get(player.getUniqueId());
        if (task == null) {
            return;
        }
        // Only block changes count, so turning the head or moving from x 10.2 to 10.9 stays in
        // block 10 and keeps the warmup.
        if (movedBlock(from, to)) {
            cancel(player, true);
        }
    }

    public void cancel(Player player, boolean notify) {
        // Removing first makes cancel and completion exclude each other, because whichever removes
        // the entry wins.
        WarmupTask task = tasks.remove(player.getUniqueId());
        if (task == null) {
            return;
        }
        task.task.cancel();
        if (notify) {
            messages.send(player, "teleport-cancelled");
        }
    }

    public void cancelAll(boolean notify) {
        // ConcurrentHashMap allows removal while iterating its keySet. An offline player gives
        // null, so the task is still cancelled but no message is sent.
        for (UUID uuid : tasks.keySet()) {
            Player player = plugin.getServer().getPlayer(uuid);
            WarmupTask task = tasks.remove(uuid);
            if (task != null) {
                task.task.cancel();
                if (notify && player != null) {
                    messages.send(player, "teleport-cancelled");
                }
            }
        }
    }

    private void completeWarmup(Player player, Home home) {
        // A missing entry means the warmup was cancelled after this task was queued, so no
        // teleport happens.
        if (tasks.remove(player.getUniqueId()) == null) {
            return;
        }
        teleportNow(player, home);
    }

    private void teleportNow(Player player, Home home) {
        // This guard matters on the delayed path, where the player may log off during the warmup.
        if (!player.isOnline()) {
            return;
        }
        World world = plugin.getServer().getWorld(home.getWorld());
        // When the home's world is not loaded on the server, the player gets a message instead of
        // a teleport.
        if (world == null) {
            messages.send(player, "world-missing", Map.of("world", home.getWorld()));
            return;
        }
        Location target = home.toLocation(world);
        player.teleport(target);
        messages.send(player, "teleport-complete", Map.of("home", home.getName()));
    }

    private boolean movedBlock(Location from, Location to) {
        return from.getWorld() != to.getWorld()
                || from.getBlockX() != to.getBlockX()
                || from.getBlockY() != to.getBlockY()
                || from.getBlockZ() != to.getBlockZ();
    }

    private static final class WarmupTask {
        private final BukkitTask task;

        private WarmupTask(BukkitTask task) {
            this.task = task;
        }
    }
}
