// Stand-in for the host: a level on the server, with its chunks, spawn point and saved data.
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> saves) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(saves, dimension.location().getPath() + "/data/");
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Loads the chunk when it is not yet loaded. */
    public LevelChunk getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    /**
     * Always 0, 64, 0 here, unlike Minecraft, which reads the spawn from the level's data.
     */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }
}
