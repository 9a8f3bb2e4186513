// Stand-in for the host: a loaded Minecraft chunk, read through its level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** The y of the top motion-blocking block (a fluid counts) in the column at local x, z. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = level.getMaxY(); y >= level.getMinY(); y--) {
            BlockState state = level.getBlockState(new BlockPos(pos.x * 16 + x, y, pos.z * 16 + z));
            if (state.blocksMotion() || !state.getFluidState().isEmpty()) {
                return y;
            }
        }
        return level.getMinY() - 1;
    }
}
