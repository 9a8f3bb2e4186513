// Stand-in for the host: a Minecraft block state, answering from its block's properties.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean isAir() {
        return block.air;
    }

    public boolean canOcclude() {
        return block.occludes;
    }

    public boolean blocksMotion() {
        return block.blocksMotion;
    }

    /**
     * A block holds at most one tag here, while Minecraft's blocks can belong to many.
     */
    public boolean is(TagKey<Block> tag) {
        return tag.equals(block.tag);
    }

    public FluidState getFluidState() {
        return new FluidState(!block.fluid);
    }
}
