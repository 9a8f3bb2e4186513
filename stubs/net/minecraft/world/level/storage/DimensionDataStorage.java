// Stand-in for the host: Minecraft's saved data of one level. The world's save folder is a map
// from file name to stored tag, so a new server on the same map (a restart) loads what was saved.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };

    private final Map<String, CompoundTag> saves;
    private final String folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Map<String, CompoundTag> saves, String folder) {
        this.saves = saves;
        this.folder = folder;
    }

    /** The one instance for the id: loaded from its stored tag when one was saved, else made new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        return (T) cache.computeIfAbsent(id, key -> {
            CompoundTag stored = saves.get(folder + key);
            return stored != null ? factory.deserializer().apply(stored, REGISTRIES) : factory.constructor().get();
        });
    }

    public void save() {
        cache.forEach((id, data) -> {
            if (data.isDirty()) {
                saves.put(folder + id, data.save(new CompoundTag(), REGISTRIES));
                data.setDirty(false);
            }
        });
    }
}
