// Stand-in for Paper's org.bukkit.entity.HumanEntity: a holder of menus.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public interface HumanEntity extends InventoryHolder {
}
