/*
 * Turns one home into a compound tag and back. save writes each of the seven components under its
 * own key, with the dimension stored as its location string. load reads the same keys and parses
 * the dimension back into a key of the dimension registry. The round trip in RulesTest expects
 * load(save()) to equal the original record.
 */
package torvania.cobbleapi.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * One saved home: its name, dimension, position and facing.
 */
public record HomeLocation(String name, ResourceKey<Level> dimension,
                           double x, double y, double z, float yaw, float pitch) {
    /**
     * The keys save writes and load reads. Renaming one would leave homes saved under the old key
     * unread.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_DIMENSION = "dimension";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";
    private static final String TAG_YAW = "yaw";
    private static final String TAG_PITCH = "pitch";

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_NAME, name);
        tag.putString(TAG_DIMENSION, dimension.location().toString());
        tag.putDouble(TAG_X, x);
        tag.putDouble(TAG_Y, y);
        tag.putDouble(TAG_Z, z);
        tag.putFloat(TAG_YAW, yaw);
        tag.putFloat(TAG_PITCH, pitch);
        return tag;
    }

    public static HomeLocation load(CompoundTag tag) {
        // Only the location is stored, so the registry is supplied again here to rebuild the key.
        ResourceLocation id = ResourceLocation.parse(tag.getString(TAG_DIMENSION));
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, id);
        return new HomeLocation(tag.getString(TAG_NAME), dimension,
                tag.getDouble(TAG_X), tag.getDouble(TAG_Y), tag.getDouble(TAG_Z),
                tag.getFloat(TAG_YAW), tag.getFloat(TAG_PITCH));
    }
}
