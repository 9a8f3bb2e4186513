// Stand-in for the host: Minecraft's NBT list.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    public boolean add(Tag tag) {
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    /** The type id of the elements, 0 for an empty list. */
    public byte getElementType() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    public CompoundTag getCompound(int index) {
        return list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return list.get(index) instanceof StringTag tag ? tag.value() : "";
    }
}
