// Stand-in for the host: Minecraft's heightmap kinds. The flat world has no leaves, so one kind serves.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
