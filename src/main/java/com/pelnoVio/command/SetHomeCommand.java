/*
 * Handles /sethome, which takes one argument and creates a home at the sender's current location.
 * A plain name makes a home for the sender, subject to a permission, a name pattern, a duplicate
 * check and the sender's group home limit. A token with a colon, such as "<player>:<name>", makes
 * a home for another known player and needs the admin permission. The target's home limit is not
 * checked in that case. Each path ends in an asynchronous save for the owning UUID and a
 * confirmation message, or stops early with one error message.
 */
package com.pelnoVio.command;

import com.pelnoVio.config.MessageService;
import com.pelnoVio.config.PluginConfig;
import com.pelnoVio.model.Home;
import com.pelnoVio.storage.HomeStorage;
import com.pelnoVio.storage.PlayerHomes;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class SetHomeCommand implements CommandExecutor {

    /**
     * Allows 1 to 16 ASCII letters, digits, underscores or hyphens. The pattern applies to both
     * own and admin-set home names.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_-]{1,16}$");

    private final PluginConfig config;
    private final MessageService messages;
    private final HomeStorage storage;

    public SetHomeCommand(PluginConfig config, MessageService messages, HomeStorage storage) {
        this.config = config;
        this.messages = messages;
        this.storage = storage;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders are refused because the home position comes from
        // the player's location.
        if (!(sender instanceof Player player)) {
            messages.send(sender, "player-only");
            return true;
        }
        if (args.length != 1) {
            messages.send(player, "usage-sethome");
            return true;
        }

        String token = args[0];
        // Any colon selects admin mode, so a colon can never be part of an own home name.
        if (token.contains(":")) {
            if (!player.hasPermission("homes-donutsmp.admin.sethome")) {
                messages.send(player, "no-permission");
                return true;
            }
            ParsedTarget parsed = parseTargetToken(token);
            if (parsed == null) {
                messages.send(player, "invalid-target-format", Map.of("format", "<player>:<name>"));
                return true;
            }
            if (!NAME_PATTERN.matcher(parsed.homeName()).matches()) {
                messages.send(player, "invalid-name");
                return true;
            }
            // A null result means resolveTargetUuid has already told the executor, so this only
            // returns.
            UUID targetUuid = resolveTargetUuid(player, parsed.playerName());
            if (targetUuid == null) {
                return true;
            }

            PlayerHomes targetHomes = storage.getHomes(targetUuid);
            if (targetHomes.contains(parsed.homeName())) {
                messages.send(player, "home-exists", Map.of("home", parsed.homeName()));
                return true;
            }
            // The home is placed at the executor's location, not the target's. The target's limit
            // is not consulted here.
            Home home = Home.fromLocation(parsed.homeName(), player.getLocation());
            targetHomes.add(home);
            storage.saveAsync(targetUuid);
            messages.send(player, "home-set-other", Map.of("home", parsed.homeName(), "player", parsed.playerName()));
            return true;
        }

        if (!player.hasPermission("homes-donutsmp.sethome")) {
            messages.send(player, "no-permission");
            return true;
        }
        String name = token;
        if (!NAME_PATTERN.matcher(name).matches()) {
            messages.send(player, "invalid-name");
            return true;
        }

        PlayerHomes homes = storage.getHomes(player.getUniqueId());
        if (homes.contains(name)) {
            messages.send(player, "home-exists", Map.of("home", name));
            return true;
        }
        // The limit is checked after the duplicate check, so a duplicate name reports
        // "home-exists" even at the limit. With max 5 and 5 homes, 5 >= 5 refuses the new home. A
        // limit of 0 refuses every home.
        int maxHomes = config.getMaxHomes(player);
        if (homes.count() >= maxHomes) {
            messages.send(player, "home-limit", Map.of("max", String.valueOf(maxHomes)));
            return true;
        }

        Home home = Home.fromLocation(name, player.getLocation());
        homes.add(home);
        storage.saveAsync(player.getUniqueId());
        messages.send(player, "home-set", Map.of("home", name));
        return true;
    }

    /**
     * getOfflinePlayer(String) is deprecated, hence the suppression. A name counts as found only
     * if that player is online now or has joined before. Otherwise the executor gets a message and
     * the method returns null.
     */
    @SuppressWarnings("deprecation")
    private UUID resolveTargetUuid(Player executor, String targetName) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        if (!target.isOnline() && !target.hasPlayedBefore()) {
            messages.send(executor, "target-player-not-found", Map.of("player", targetName));
            return null;
        }
        return target.getUniqueId();
    }

    private ParsedTarget parseTargetToken(String token) {
        // Only the first colon splits. split <= 0 rejects a leading colon such as ":base", and
        // split >= length-1 rejects a trailing one such as "bob:". For "bob:base", split is 3 and
        // the length is 8, giving ("bob", "base"). For "a:b:c" the home name is "b:c", which later
        // fails NAME_PATTERN.
        int split = token.indexOf(':');
        if (split <= 0 || split >= token.length() - 1) {
            return null;
        }
        String playerName = token.substring(0, split).trim();
        String homeName = token.substring(split + 1).trim();
        // Trimming can leave a side empty, as in " :base", which is rejected here even though the
        // index checks passed.
        if (playerName.isEmpty() || homeName.isEmpty()) {
            return null;
        }
        return new ParsedTarget(playerName, homeName);
    }

    private record ParsedTarget(String playerName, String homeName) {}
}
