// Stand-in for Paper's org.bukkit.entity.Player: the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    Location getLocation();

    boolean teleport(Location location);

    void openInventory(Inventory inventory);

    void closeInventory();

    boolean performCommand(String command);
}
