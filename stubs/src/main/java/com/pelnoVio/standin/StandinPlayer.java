// Stand-in for Paper's players: a player who can join, type, move and click in menus.
package com.pelnoVio.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;

public final class StandinPlayer extends StandinSender implements Player {
    private final UUID uuid;
    boolean online;
    boolean playedBefore;
    private Location location;
    private Inventory openMenu;

    StandinPlayer(StandinServer server, String name, UUID uuid) {
        super(server, name, false);
        this.uuid = uuid;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        // Unlike Paper, no teleport event fires here and the teleport always succeeds.
        this.location = location;
        return true;
    }

    // Opening a menu over another closes the first one, which fires its close event.
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        openMenu = inventory;
        server.printMenu(getName(), inventory);
    }

    @Override
    public void closeInventory() {
        Inventory closed = openMenu;
        if (closed != null) {
            openMenu = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }

    public Inventory openMenu() {
        return openMenu;
    }

    public void move(Location to) {
        server.getPluginManager().callEvent(new PlayerMoveEvent(this, location, to));
        location = to;
    }

    // A click with no menu open does nothing, as there is no window to click in.
    public void click(int rawSlot, ClickType click) {
        if (openMenu != null) {
            server.getPluginManager().callEvent(new InventoryClickEvent(this, openMenu, rawSlot, click));
        }
    }
}
