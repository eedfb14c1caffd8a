// Stand-in for Paper's org.bukkit.inventory.InventoryHolder: who a menu is created for.
package org.bukkit.inventory;

public interface InventoryHolder {
}
