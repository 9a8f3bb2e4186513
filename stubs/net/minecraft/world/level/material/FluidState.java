// Stand-in for the host: Minecraft's fluid in a block, empty or not.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
