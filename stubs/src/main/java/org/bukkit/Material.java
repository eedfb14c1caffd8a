// Stand-in for Paper's org.bukkit.Material: the items the plug-in's menus show.
package org.bukkit;

public enum Material {
    RED_BED, EMERALD, LIME_WOOL, RED_WOOL
}
