// Stand-in for the host: a Minecraft block kind, with the properties that the mod's checks read.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final boolean air;
    public final boolean occludes;
    public final boolean blocksMotion;
    public final boolean fluid;
    public final TagKey<Block> tag;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean air, boolean occludes, boolean blocksMotion, boolean fluid, TagKey<Block> tag) {
        this.air = air;
        this.occludes = occludes;
        this.blocksMotion = blocksMotion;
        this.fluid = fluid;
        this.tag = tag;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
