// Stand-in for the host: Minecraft's block tags that the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> FIRE = new TagKey<>(ResourceLocation.withDefaultNamespace("fire"));
    public static final TagKey<Block> CAMPFIRES = new TagKey<>(ResourceLocation.withDefaultNamespace("campfires"));

    private BlockTags() {
    }
}
