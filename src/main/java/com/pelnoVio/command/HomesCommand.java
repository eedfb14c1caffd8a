package com.pelnoVio.command;

import com.pelnoVio.config.MessageService;
import com.pelnoVio.config.PluginConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /homes reload, which the console may run too.
 */
public final class HomesCommand implements CommandExecutor {

    private final PluginConfig config;
    private final MessageService messages;

    public HomesCommand(PluginConfig config, MessageService messages) {
        this.config = config;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Usage is checked first, so /homes alone shows the usage even to a sender without the
        // reload permission; reload matches in any case.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            messages.send(sender, "usage-homes");
            return true;
        }
        // The console passes this check, as the console reloads in the tests show.
        if (!sender.hasPermission("homes-donutsmp.admin.reload")) {
            messages.send(sender, "no-permission");
            return true;
        }
        // Nothing caches config values, so messages, limits, warmup and title follow at once.
        config.reload();
        messages.send(sender, "reloaded");
        return true;
    }
}
