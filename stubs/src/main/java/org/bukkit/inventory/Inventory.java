// Stand-in for Paper's org.bukkit.inventory.Inventory: a titled menu of item slots.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public final class Inventory {
    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        // Any size is accepted, while Paper's createInventory requires a multiple of 9.
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public Component title() {
        return title;
    }
}
