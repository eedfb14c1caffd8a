/*
 * Sets up the homes plugin when the server enables it and saves its data when the server disables
 * it. On enable it builds the shared services in dependency order: config, messages, storage,
 * warmup manager, GUI. It then gives those same instances to the command executors and event
 * listeners, so they all share one storage and one warmup state. On disable it cancels any pending
 * warmups and then writes all homes to storage synchronously.
 */
package com.pelnoVio;

import org.bstats.bukkit.Metrics;
import com.pelnoVio.command.DelHomeCommand;
import com.pelnoVio.command.HomeCommand;
import com.pelnoVio.command.HomesCommand;
import com.pelnoVio.command.SetHomeCommand;
import com.pelnoVio.config.MessageService;
import com.pelnoVio.config.PluginConfig;
import com.pelnoVio.gui.HomeGui;
import com.pelnoVio.gui.HomeGuiListener;
import com.pelnoVio.listener.WarmupListener;
import com.pelnoVio.storage.HomeStorage;
import com.pelnoVio.teleport.WarmupManager;

import java.util.Objects;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class HomesDonutSMPPlugin extends JavaPlugin {

    private PluginConfig pluginConfig;
    private MessageService messages;
    private HomeStorage homeStorage;
    private WarmupManager warmupManager;
    private HomeGui homeGui;

    @Override
    public void onEnable() {
        // This writes the bundled config.yml to disk when none exists, so the reload in the
        // PluginConfig constructor has a file to read.
        saveDefaultConfig();
        this.pluginConfig = new PluginConfig(this);
        this.messages = new MessageService(pluginConfig);
        this.homeStorage = new HomeStorage(this);
        // The constructor order matters because each service takes the ones built before it, and
        // HomeGui needs all four.
        this.warmupManager = new WarmupManager(this, messages, pluginConfig);
        this.homeGui = new HomeGui(this, pluginConfig, messages, homeStorage, warmupManager);
        int pluginId = 31281;
        new Metrics(this, pluginId);

        // getCommand returns null when the command is not declared in plugin.yml, so this stops
        // enabling with a named error instead of a later NullPointerException.
        PluginCommand setHomeCmd = Objects.requireNonNull(getCommand("sethome"), "sethome command missing");
        setHomeCmd.setExecutor(new SetHomeCommand(pluginConfig, messages, homeStorage));

        // A single instance serves as both executor and tab completer, so completion and execution
        // use the same storage view.
        DelHomeCommand delHomeCommand = new DelHomeCommand(messages, homeStorage);
        PluginCommand delHomeCmd = Objects.requireNonNull(getCommand("delhome"), "delhome command missing");
        delHomeCmd.setExecutor(delHomeCommand);
        delHomeCmd.setTabCompleter(delHomeCommand);

        HomeCommand homeCommand = new HomeCommand(messages, homeGui, homeStorage, warmupManager);
        PluginCommand homeCmd = Objects.requireNonNull(getCommand("home"), "home command missing");
        homeCmd.setExecutor(homeCommand);
        homeCmd.setTabCompleter(homeCommand);

        PluginCommand homesCmd = Objects.requireNonNull(getCommand("homes"), "homes command missing");
        homesCmd.setExecutor(new HomesCommand(pluginConfig, messages));

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new HomeGuiListener(this, homeGui, messages, homeStorage, warmupManager), this);
        pm.registerEvents(new WarmupListener(warmupManager), this);
    }

    @Override
    public void onDisable() {
        // Warmups are cancelled before the flush, and the flush runs on the calling thread so the
        // data is written before the server finishes shutting down.
        warmupManager.cancelAll(false);
        homeStorage.flushAllSync();
    }
}
