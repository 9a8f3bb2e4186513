/*
 * Teleports players and looks for random standing spots. tryRandomSafePosition picks one seeded
 * point in a ring around a centre and finds the surface there. It accepts the block above only if
 * isSafeStand approves it.
 */
package torvania.cobbleapi.util;

import java.util.Collections;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class TeleportUtil {

    private TeleportUtil() {
    }

    public static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z) {
        // The empty relative set makes the coordinates absolute; current yaw and pitch are kept.
        player.teleportTo(level, x, y, z, Collections.emptySet(), player.getYRot(), player.getXRot(), true);
    }

    public static void teleport(ServerPlayer player, ServerLevel level, Vec3 pos, float yaw, float pitch) {
        player.teleportTo(level, pos.x, pos.y, pos.z, Collections.emptySet(), yaw, pitch, true);
    }

    public static Optional<Vec3> tryRandomSafePosition(ServerLevel level, int centerX, int centerZ, int minRadius, int maxRadius, long seed) {
        // Seeding a fresh generator makes the candidate repeatable for the same arguments.
        RandomSource random = RandomSource.create(seed);
        int radius = random.nextIntBetweenInclusive(minRadius, maxRadius);
        double angle = random.nextDouble() * Math.PI * 2;
        // Radius 100 at angle 0 gives x = centerX + 100 and z = centerZ; the casts truncate toward
        // zero.
        int x = centerX + (int) (Math.cos(angle) * radius);
        int z = centerZ + (int) (Math.sin(angle) * radius);
        // The shift floors negatives, so x = -1 lies in chunk -1, and x & 15 gives its local
        // column 15.
        ChunkPos chunkPos = new ChunkPos(x >> 4, z >> 4);

        // Falls back to getChunk, which loads or generates the chunk, only when it is not already
        // loaded.
        LevelChunk chunkNow = level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z);
        if (chunkNow == null) {
            chunkNow = level.getChunk(chunkPos.x, chunkPos.z);
        }
        // Leaves are ignored by this heightmap, so a tree canopy is not taken as the ground.
        int surfaceY = chunkNow.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15);
        BlockPos feet = new BlockPos(x, surfaceY + 1, z);
        if (isSafeStand(level, feet)) {
            return Optional.of(new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5));
        }
        return Optional.empty();
    }

    public static boolean isSafeStand(ServerLevel level, BlockPos feet) {
        if (!level.hasChunkAt(feet)) {
            return false;
        }
        BlockState ground = level.getBlockState(feet.below());
        BlockState feetBlock = level.getBlockState(feet);
        BlockState head = level.getBlockState(feet.above());

        // The ground must be an occluding block that is not fire or a campfire; feet and head may
        // hold only blocks that do not block motion, and no fluid.
        if (ground.isAir() || !ground.canOcclude()) {
            return false;
        }
        if (ground.is(BlockTags.FIRE) || ground.is(BlockTags.CAMPFIRES)) {
            return false;
        }
        if (!feetBlock.isAir() && feetBlock.blocksMotion()) {
            return false;
        }
        if (!head.isAir() && head.blocksMotion()) {
            return false;
        }
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(feet.above()).isEmpty()) {
            return false;
        }
        // Keeps the feet at least two blocks below getMaxY.
        return feet.getY() < level.getMaxY() - 1;
    }
}
