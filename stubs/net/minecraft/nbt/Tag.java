// Stand-in for the host: Minecraft's NBT value, known by its type id (8 string, 9 list, 10 compound).
package net.minecraft.nbt;

public interface Tag {
    byte getId();
}
