/*
 * Routes clicks and closes in the homes menu and its delete-confirmation menu to home actions.
 * Each click is checked against a confirm session first and then a list session, both looked up in
 * HomeGui for this player and inventory, and any matching click is cancelled so no item moves.
 * Actions read and change the target's PlayerHomes through HomeStorage, persist them with
 * saveAsync and report through MessageService keys. Most of them then reopen the list on a later
 * tick. A left click hands the chosen Home to WarmupManager for the teleport, and closing either
 * menu clears its session in HomeGui.
 */
package com.pelnoVio.gui;

import com.pelnoVio.config.MessageService;
import com.pelnoVio.model.Home;
import com.pelnoVio.storage.HomeStorage;
import com.pelnoVio.teleport.WarmupManager;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class HomeGuiListener implements Listener {
    private final JavaPlugin plugin;
    private final HomeGui homeGui;
    private final MessageService messages;
    private final HomeStorage storage;
    private final WarmupManager warmupManager;

    public HomeGuiListener(
            JavaPlugin plugin,
            HomeGui homeGui,
            MessageService messages,
            HomeStorage storage,
            WarmupManager warmupManager
    ) {
        this.plugin = plugin;
        this.homeGui = homeGui;
        this.messages = messages;
        this.storage = storage;
        this.warmupManager = warmupManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can have sessions, so any other clicker is ignored.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Confirm sessions are checked first, so a confirm menu is never handled as a list menu.
        HomeGui.ConfirmGuiSession confirmSession = homeGui.getConfirmSession(player, event.getInventory());
        if (confirmSession != null) {
            event.setCancelled(true);
            int rawSlot = event.getRawSlot();
            // Negative raw slots (clicks outside the window) and slots in the player's own
            // inventory stay cancelled but trigger nothing.
            if (rawSlot < 0 || rawSlot >= event.getInventory().getSize()) {
                return;
            }

            if (rawSlot == homeGui.getConfirmSlot()) {
                String homeName = confirmSession.homeName();
                // A read-only viewer cannot delete, so the confirm menu closes without reopening
                // the list.
                if (confirmSession.readOnly()) {
                    messages.send(player, "view-readonly", Map.of("player", getTargetName(confirmSession.targetUuid())));
                    homeGui.closeConfirm(player);
                    player.closeInventory();
                    return;
                }

                // Checks again that the home exists, because it may have been removed between
                // opening the confirm menu and clicking confirm.
                if (!storage.getHomes(confirmSession.targetUuid()).contains(homeName)) {
                    messages.send(player, "home-not-found", Map.of("home", homeName));
                } else {
                    storage.getHomes(confirmSession.targetUuid()).remove(homeName);
                    storage.saveAsync(confirmSession.targetUuid());
                    messages.send(player, "home-deleted", Map.of("home", homeName));
                }

                homeGui.closeConfirm(player);
                player.closeInventory();
                // The list is reopened through the scheduler instead of inside this click event,
                // and the online check skips players who left in between.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (player.isOnline()) {
                        homeGui.open(player, confirmSession.targetUuid(), confirmSession.readOnly());
                    }
                });
                return;
            }

            // Cancel only returns to the list, and clicks on any other confirm slot do nothing.
            if (rawSlot == homeGui.getCancelSlot()) {
                homeGui.closeConfirm(player);
                player.closeInventory();
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (player.isOnline()) {
                        homeGui.open(player, confirmSession.targetUuid(), confirmSession.readOnly());
                    }
                });
            }
            return;
        }

        HomeGui.HomeGuiSession session = homeGui.getSession(player, event.getInventory());
        if (session == null) {
            return;
        }

        event.setCancelled(true);
        int rawSlot = event.getRawSlot();
        if (rawSlot < 0 || rawSlot >= event.getInventory().getSize()) {
            return;
        }

        if (session.setHomeSlot() == rawSlot) {
            if (session.readOnly()) {
                messages.send(player, "view-readonly", Map.of("player", getTargetName(session.targetUuid())));
                return;
            }
            int maxHomes = homeGui.getMaxHomes(player);
            int homeCount = storage.getHomes(session.targetUuid()).count();
            // Uses the target's count, so with a limit of 3 and 3 homes the button is refused.
            if (homeCount >= maxHomes) {
                messages.send(player, "home-limit", Map.of("max", String.valueOf(maxHomes)));
                return;
            }
            String nextName = homeGui.getNextAutoHomeName(player);
            player.closeInventory();
            player.performCommand("sethome " + nextName);
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) {
                    homeGui.open(player, session.targetUuid(), session.readOnly());
                }
            });
            return;
        }

        // Any other slot is resolved to a Home through HomeGui, and slots without a home give null
        // and are ignored.
        Home home = homeGui.getHome(player, rawSlot);
        if (home == null) {
            return;
        }

        ClickType clickType = event.getClick();
        if (clickType == ClickType.DROP || clickType == ClickType.CONTROL_DROP) {
            if (session.readOnly()) {
                messages.send(player, "view-readonly", Map.of("player", getTargetName(session.targetUuid())));
                return;
            }

            // The drop key asks for confirmation before deleting
            homeGui.openConfirmDelete(player, session.targetUuid(), session.readOnly(), home);
            return;
        }

        // Left click teleports, and this also works for read-only viewers. The check counts the
        // clicking player's own homes and refuses only above the limit, so 3 homes with a limit of
        // 3 pass while 4 are refused.
        if (event.getClick().isLeftClick()) {
            int maxHomes = homeGui.getMaxHomes(player);
            int homeCount = storage.getHomes(player.getUniqueId()).count();
            if (homeCount > maxHomes) {
                messages.send(player, "home-over-limit", Map.of("max", String.valueOf(maxHomes)));
                return;
            }
            // Closing the menu fires the close event, which clears the list session before the
            // warmup starts.
            player.closeInventory();
            warmupManager.startWarmup(player, home);
            return;
        }

        // Right click deletes at once, without the confirmation that the drop key opens.
        if (event.getClick().isRightClick()) {
            if (session.readOnly()) {
                messages.send(player, "view-readonly", Map.of("player", getTargetName(session.targetUuid())));
                return;
            }

            // The name is matched without regard to case by PlayerHomes.
            storage.getHomes(session.targetUuid()).remove(home.getName());
            storage.saveAsync(session.targetUuid());
            messages.send(player, "home-deleted", Map.of("home", home.getName()));
            player.closeInventory();
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) {
                    homeGui.open(player, session.targetUuid(), session.readOnly());
                }
            });
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        HomeGui.ConfirmGuiSession confirmSession = homeGui.getConfirmSession(player, event.getInventory());
        // Clears only the confirm session, and the return skips the list-session lookup.
        if (confirmSession != null) {
            homeGui.closeConfirm(player);
            return;
        }

        HomeGui.HomeGuiSession session = homeGui.getSession(player, event.getInventory());
        if (session == null) {
            return;
        }

        homeGui.close(player);
    }

    /**
     * Falls back to the UUID text when the server knows no name for the target, such as a player
     * who has never joined.
     */
    private String getTargetName(UUID targetUuid) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
        String name = target.getName();
        return name == null ? targetUuid.toString() : name;
    }
}
