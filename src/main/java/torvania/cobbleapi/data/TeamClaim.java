/*
 * Identifies a claimed chunk by dimension and chunk coordinates, and provides a string key for
 * indexing claims and conversion to and from NBT.
 */
package torvania.cobbleapi.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record TeamClaim(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
    private static final String TAG_DIMENSION = "dimension";
    private static final String TAG_CHUNK_X = "chunkX";
    private static final String TAG_CHUNK_Z = "chunkZ";

    public static TeamClaim at(Level level, int blockX, int blockZ) {
        // The arithmetic shift floors toward negative infinity, so block 17 gives chunk 1 and
        // block -1 gives chunk -1, not 0.
        return new TeamClaim(level.dimension(), blockX >> 4, blockZ >> 4);
    }

    public String key() {
        // For example, overworld chunk 2,-3 gives "minecraft:overworld:2:-3". TeamDataStorage and
        // TeamRecord build this same format by hand for lookups, so all three must stay identical.
        return dimension.location() + ":" + chunkX + ":" + chunkZ;
    }

    public String dimensionPath() {
        return dimension.location().getPath();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_DIMENSION, dimension.location().toString());
        tag.putInt(TAG_CHUNK_X, chunkX);
        tag.putInt(TAG_CHUNK_Z, chunkZ);
        return tag;
    }

    public static TeamClaim load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.parse(tag.getString(TAG_DIMENSION));
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, id);
        return new TeamClaim(dimension, tag.getInt(TAG_CHUNK_X), tag.getInt(TAG_CHUNK_Z));
    }
}
