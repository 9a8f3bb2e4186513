/*
 * Keeps per-player home records and an optional server-wide home limit in world saved data,
 * fetched through get and written back by save. Player records are created lazily by getOrCreate.
 * The limit override is stored only when non-negative; otherwise getHomeLimit falls back to the
 * config value.
 */
package torvania.cobbleapi.data;

import torvania.cobbleapi.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class CobbleDataStorage extends SavedData {
    private static final String DATA_ID = "cobbleapi_player_data";
    private static final String TAG_PLAYERS = "players";
    private static final String TAG_GLOBAL_HOME_LIMIT = "globalHomeLimit";

    /**
     * Keyed by player UUID and saved under the players tag, with each UUID's string form as the
     * compound key.
     */
    private final Map<UUID, PlayerRecord> players = new HashMap<>();
    /**
     * -1 marks no override, and any negative value behaves the same way.
     */
    private int globalHomeLimit = -1;

    public static CobbleDataStorage get(ServerLevel level) {
        // Returns the instance cached in the level's data storage, reading it under DATA_ID with
        // load the first time or building an empty one; the null factory argument means no data
        // fixing runs on the stored tag.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CobbleDataStorage::new, CobbleDataStorage::load, null),
                DATA_ID);
    }

    public PlayerRecord getOrCreate(UUID playerId) {
        return players.computeIfAbsent(playerId, id -> new PlayerRecord());
    }

    public int getHomeLimit() {
        return globalHomeLimit >= 0 ? globalHomeLimit : Config.GLOBAL_HOME_LIMIT.get();
    }

    public void setGlobalHomeLimit(int limit) {
        this.globalHomeLimit = limit;
        this.setDirty();
    }

    public int countPlayersOverLimit() {
        int limit = getHomeLimit();
        int count = 0;
        for (PlayerRecord record : players.values()) {
            // The test is strictly greater: with a limit of 3, a player holding 4 homes counts and
            // one holding 3 does not.
            if (record.homes().size() > limit) {
                count++;
            }
        }
        return count;
    }

    private static CobbleDataStorage load(CompoundTag tag, HolderLookup.Provider provider) {
        CobbleDataStorage storage = new CobbleDataStorage();
        if (tag.contains(TAG_GLOBAL_HOME_LIMIT)) {
            storage.globalHomeLimit = tag.getInt(TAG_GLOBAL_HOME_LIMIT);
        }
        CompoundTag playersTag = tag.getCompound(TAG_PLAYERS);
        for (String key : playersTag.getAllKeys()) {
            UUID id = UUID.fromString(key);
            storage.players.put(id, PlayerRecord.load(playersTag.getCompound(key)));
        }
        return storage;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, @NotNull HolderLookup.Provider provider) {
        if (globalHomeLimit >= 0) {
            tag.putInt(TAG_GLOBAL_HOME_LIMIT, globalHomeLimit);
        }
        CompoundTag playersTag = new CompoundTag();
        players.forEach((id, record) -> playersTag.put(id.toString(), record.save()));
        tag.put(TAG_PLAYERS, playersTag);
        return tag;
    }
}
