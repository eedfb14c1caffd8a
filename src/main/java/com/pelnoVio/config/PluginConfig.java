/*
 * Reads settings from the plugin's config.yml on each call, so values follow the last reload
 * without being cached. It gives the home limit for a player from permission groups, falling back
 * to a global default, along with the warmup length, the GUI title and the message templates
 * looked up by key.
 */
package com.pelnoVio.config;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginConfig {

    private final JavaPlugin plugin;

    public PluginConfig(JavaPlugin plugin) {
        this.plugin = plugin;
        // The config is reloaded once on construction, so later getters see the current file
        // rather than any earlier in-memory copy.
        reload();
    }

    public void reload() {
        plugin.reloadConfig();
    }

    public int getMaxHomes() {
        return getFallbackMaxHomes();
    }

    /**
     * The result is the highest limit among the groups whose "homes-donutsmp.group.<key>"
     * permission the player holds. For example, vip: 10 and mvp: 20 with both permissions gives
     * 20. The value -1 marks "no group matched" and leads to the fallback. A held group set to 0
     * still counts and gives 0.
     */
    public int getMaxHomes(Player player) {
        int fallback = getFallbackMaxHomes();
        if (player == null) {
            return fallback;
        }
        ConfigurationSection groups = plugin.getConfig().getConfigurationSection("groups");
        if (groups == null) {
            return fallback;
        }

        int max = -1;
        for (String key : groups.getKeys(false)) {
            String permission = "homes-donutsmp.group." + key;
            if (!player.hasPermission(permission)) {
                continue;
            }
            // A group whose value is missing or not an int uses the fallback, and negative values
            // are raised to 0 so they stay above the -1 marker.
            int value = Math.max(0, groups.getInt(key, fallback));
            if (value > max) {
                max = value;
            }
        }

        return max >= 0 ? max : fallback;
    }

    public int getWarmupSeconds() {
        return plugin.getConfig().getInt("settings.warmup-seconds", 0);
    }

    public String getGuiTitle() {
        return plugin.getConfig().getString("settings.gui-title", "Homes");
    }

    public String getMessage(String key) {
        return plugin.getConfig().getString("messages." + key, "");
    }

    private int getFallbackMaxHomes() {
        // settings.max-homes is used first, then a top-level max-homes, then 5 when neither is
        // set.
        return plugin.getConfig().getInt("settings.max-homes", plugin.getConfig().getInt("max-homes", 5));
    }
}
