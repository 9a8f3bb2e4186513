/*
 * Holds one player's named homes and converts them to and from NBT. The map is returned live, so
 * callers edit it directly.
 */
package torvania.cobbleapi.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class PlayerRecord {
    private static final String TAG_HOMES = "homes";

    private final Map<String, HomeLocation> homes = new HashMap<>();

    public Map<String, HomeLocation> homes() {
        return homes;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag homeList = new ListTag();
        for (HomeLocation home : homes.values()) {
            homeList.add(home.save());
        }
        tag.put(TAG_HOMES, homeList);
        return tag;
    }

    public static PlayerRecord load(CompoundTag tag) {
        PlayerRecord record = new PlayerRecord();
        // 10 is the NBT compound tag type. Map keys are rebuilt from each home's lowercased name,
        // so names differing only in case collapse to the last one read.
        ListTag homeList = tag.getList(TAG_HOMES, 10);
        for (int i = 0; i < homeList.size(); i++) {
            HomeLocation home = HomeLocation.load(homeList.getCompound(i));
            record.homes.put(home.name().toLowerCase(), home);
        }
        return record;
    }
}
