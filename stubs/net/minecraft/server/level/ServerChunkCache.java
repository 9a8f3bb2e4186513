// Stand-in for the host: the chunks a level has loaded.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk when it is loaded, else null. */
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(new ChunkPos(x, z));
    }

    public LevelChunk getChunk(int x, int z) {
        return loaded.computeIfAbsent(new ChunkPos(x, z), pos -> new LevelChunk(level, pos));
    }
}
