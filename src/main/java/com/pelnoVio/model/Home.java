/*
 * Holds one saved home as an immutable name, world name and position with facing, and converts to
 * and from Bukkit Locations. Only the world's name is kept, so toLocation needs the caller to
 * supply a World. HomeStorage writes each getter into the player's YAML file and rebuilds homes
 * through the constructor.
 */
package com.pelnoVio.model;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * One saved home; the world is kept by name, so a home outlives its world being unloaded.
 */
public final class Home {
    private final String name;
    private final String world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Home(String name, String world, double x, double y, double z, float yaw, float pitch) {
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static Home fromLocation(String name, Location location) {
        return new Home(name, location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    /**
     * The world argument is used as given, even if its name differs from the one stored here.
     */
    public Location toLocation(World world) {
        return new Location(world, x, y, z, yaw, pitch);
    }

    public String getName() {
        return name;
    }

    public String getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
