// Stand-in for the host: Minecraft's teleport flags for coordinates taken as relative.
package net.minecraft.world.entity;

public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
