package com.pelnoVio.storage;

import com.pelnoVio.model.Home;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each player's homes in memory once read, and writes them to homes/<uuid>.yml in the data
 * folder, one file per player.
 */
public final class HomeStorage {
    private final JavaPlugin plugin;
    private final File folder;
    /**
     * computeIfAbsent loads each player's file at most once; all callers then share that
     * PlayerHomes.
     */
    private final Map<UUID, PlayerHomes> players = new ConcurrentHashMap<>();

    public HomeStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "homes");
    }

    public PlayerHomes getHomes(UUID uuid) {
        return players.computeIfAbsent(uuid, this::load);
    }

    public void saveAsync(UUID uuid) {
        // The snapshot is taken on the caller's thread, so the write sees the homes as they were
        // when the change was made.
        Map<String, Home> snapshot = getHomes(uuid).snapshot();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> write(uuid, snapshot));
    }

    public void flushAllSync() {
        // Writes every player loaded since start, changed or not, on the calling thread.
        players.forEach((uuid, homes) -> write(uuid, homes.snapshot()));
    }

    private PlayerHomes load(UUID uuid) {
        PlayerHomes homes = new PlayerHomes();
        // A player with no file gets an empty configuration, hence no section and no homes.
        ConfigurationSection section = YamlConfiguration.loadConfiguration(file(uuid)).getConfigurationSection("homes");
        if (section == null) {
            return homes;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection home = section.getConfigurationSection(key);
            // The name falls back to the key when the entry has none.
            homes.add(new Home(home.getString("name", key), home.getString("world"), home.getDouble("x"),
                    home.getDouble("y"), home.getDouble("z"), (float) home.getDouble("yaw"),
                    (float) home.getDouble("pitch")));
        }
        return homes;
    }

    // Synchronized, so an async save and the flush on disable never write the same file at once.
    private synchronized void write(UUID uuid, Map<String, Home> homes) {
        YamlConfiguration yaml = new YamlConfiguration();
        homes.forEach((key, home) -> {
            // The key becomes a YAML path segment; a dot in it would nest another level.
            String path = "homes." + key + ".";
            yaml.set(path + "name", home.getName());
            yaml.set(path + "world", home.getWorld());
            yaml.set(path + "x", home.getX());
            yaml.set(path + "y", home.getY());
            yaml.set(path + "z", home.getZ());
            yaml.set(path + "yaw", home.getYaw());
            yaml.set(path + "pitch", home.getPitch());
        });
        try {
            yaml.save(file(uuid));
        } catch (IOException e) {
            // A failed write is only logged; the homes stay in memory for the next save.
            plugin.getLogger().log(Level.WARNING, "Could not save the homes of " + uuid, e);
        }
    }

    private File file(UUID uuid) {
        return new File(folder, uuid + ".yml");
    }
}
