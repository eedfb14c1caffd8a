package com.pelnoVio.command;

import com.pelnoVio.config.MessageService;
import com.pelnoVio.gui.HomeGui;
import com.pelnoVio.model.Home;
import com.pelnoVio.storage.HomeStorage;
import com.pelnoVio.storage.PlayerHomes;
import com.pelnoVio.teleport.WarmupManager;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /home, which opens the sender's menu, /home name, which teleports to an own home, and
 * /home player: or /home player:name for another player's menu or home; a colon anywhere in the
 * argument selects the other player's form, as in /sethome.
 */
public final class HomeCommand implements CommandExecutor, TabCompleter {

    private final MessageService messages;
    private final HomeGui homeGui;
    private final HomeStorage storage;
    private final WarmupManager warmupManager;

    public HomeCommand(MessageService messages, HomeGui homeGui, HomeStorage storage, WarmupManager warmupManager) {
        this.messages = messages;
        this.homeGui = homeGui;
        this.storage = storage;
        this.warmupManager = warmupManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "player-only");
            return true;
        }
        // More than one argument is refused before any permission check.
        if (args.length > 1) {
            messages.send(player, "usage-home");
            return true;
        }

        // The colon form skips the homes-donutsmp.home check below, so an admin needs only the
        // admin permission for it.
        if (args.length == 1 && args[0].contains(":")) {
            // The admin permission is checked before parsing, as in /sethome.
            if (!player.hasPermission("homes-donutsmp.admin.home")) {
                messages.send(player, "no-permission");
                return true;
            }
            // Split at the first colon: Steve:a:b gives player Steve and home a:b; spaces around
            // either part are trimmed.
            int split = args[0].indexOf(':');
            String playerName = args[0].substring(0, split).trim();
            String homeName = args[0].substring(split + 1).trim();
            if (playerName.isEmpty()) {
                messages.send(player, "invalid-target-format", Map.of("format", "<player>:[name]"));
                return true;
            }
            @SuppressWarnings("deprecation")
            OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
            // A name that never joined still yields an OfflinePlayer, so this check is what
            // catches unknown names.
            if (!target.isOnline() && !target.hasPlayedBefore()) {
                messages.send(player, "target-player-not-found", Map.of("player", playerName));
                return true;
            }
            if (homeName.isEmpty()) {
                // Only a viewer who may delete other players' homes gets an editable menu.
                homeGui.open(player, target.getUniqueId(), !player.hasPermission("homes-donutsmp.admin.delhome"));
                return true;
            }
            // The limit checked in teleport is the sender's own home count, not the target's.
            teleport(player, storage.getHomes(target.getUniqueId()), homeName);
            return true;
        }

        if (!player.hasPermission("homes-donutsmp.home")) {
            messages.send(player, "no-permission");
            return true;
        }
        if (args.length == 0) {
            // The menu opens even when empty, so its set-home button can still be used.
            if (!homeGui.open(player)) {
                messages.send(player, "no-homes");
            }
            return true;
        }
        teleport(player, storage.getHomes(player.getUniqueId()), args[0]);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return DelHomeCommand.completeOwnHomes(storage, sender, args);
    }

    private void teleport(Player player, PlayerHomes homes, String name) {
        Home home = homes.get(name);
        if (home == null) {
            messages.send(player, "home-not-found", Map.of("home", name));
            return;
        }
        // The same rule as a left click in the menu: only a player over their own limit, not one
        // exactly at it, is refused.
        int maxHomes = homeGui.getMaxHomes(player);
        // With a limit of 1, one home passes and two are refused.
        if (storage.getHomes(player.getUniqueId()).count() > maxHomes) {
            messages.send(player, "home-over-limit", Map.of("max", String.valueOf(maxHomes)));
            return;
        }
        // The warmup manager may still refuse, for example when a warmup is already running.
        warmupManager.startWarmup(player, home);
    }
}
