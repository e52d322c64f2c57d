// Stand-in for the Bukkit API, written for this project; not the real one.
package org.bukkit;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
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

    public double distanceSquared(Location other) {
        if (!world.equals(other.world)) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    @Override
    public String toString() {
        // This gives only the coordinates, such as 3.0 64.0 4.0, unlike Bukkit, whose text also
        // names the world and each field.
        return x + " " + y + " " + z;
    }
}
