// Stand-in for the host: the Minecraft blocks this world is made of: air, solid, fluid, fire, campfire.
// As in the game, fire and campfires do not occlude, and a campfire blocks motion.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final Block AIR = new Block(true, false, false, false, null);
    public static final Block STONE = new Block(false, true, true, false, null);
    public static final Block WATER = new Block(false, false, false, true, null);
    public static final Block FIRE = new Block(false, false, false, false, BlockTags.FIRE);
    public static final Block CAMPFIRE = new Block(false, false, true, false, BlockTags.CAMPFIRES);

    private Blocks() {
    }
}
