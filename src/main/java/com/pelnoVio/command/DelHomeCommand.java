/*
 * Deletes one of a player's own homes by name and completes home names for this command and for
 * /home, which calls completeOwnHomes. A command passes three checks in turn before storage is
 * touched: the sender is a player, there is exactly one argument, and the player has the delhome
 * permission. The home is removed in memory, then the player's homes are saved in the background.
 */
package com.pelnoVio.command;

import com.pelnoVio.config.MessageService;
import com.pelnoVio.model.Home;
import com.pelnoVio.storage.HomeStorage;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /delhome name, which deletes one of the sender's own homes.
 */
public final class DelHomeCommand implements CommandExecutor, TabCompleter {

    private final MessageService messages;
    private final HomeStorage storage;

    public DelHomeCommand(MessageService messages, HomeStorage storage) {
        this.messages = messages;
        this.storage = storage;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "player-only");
            return true;
        }
        // The argument count is checked before the permission, so a player who lacks the
        // permission and types the wrong count sees the usage text.
        if (args.length != 1) {
            messages.send(player, "usage-delhome");
            return true;
        }
        if (!player.hasPermission("homes-donutsmp.delhome")) {
            messages.send(player, "no-permission");
            return true;
        }

        // JobsTest shows /delhome BASE removing base, so the lookup ignores case, and the reply
        // names the home by removed.getName(), the stored spelling.
        Home removed = storage.getHomes(player.getUniqueId()).remove(args[0]);
        if (removed == null) {
            messages.send(player, "home-not-found", Map.of("home", args[0]));
            return true;
        }
        // The save comes after the removal, so the snapshot it takes no longer holds the home.
        storage.saveAsync(player.getUniqueId());
        messages.send(player, "home-deleted", Map.of("home", removed.getName()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return completeOwnHomes(storage, sender, args);
    }

    /**
     * Completes the first argument with the sender's own home names, matching case-insensitively;
     * /home completes the same way.
     */
    static List<String> completeOwnHomes(HomeStorage storage, CommandSender sender, String[] args) {
        // Only the first argument is completed; the console or a second argument gets an empty
        // list.
        if (!(sender instanceof Player player) || args.length != 1) {
            return List.of();
        }
        // Both sides are lower-cased with Locale.ROOT, so b matches Barn and base.
        String typed = args[0].toLowerCase(Locale.ROOT);
        return storage.getHomes(player.getUniqueId()).listSorted().stream()
                .map(Home::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(typed))
                .toList();
    }
}
