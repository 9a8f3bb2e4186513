// Stand-in for the host: Minecraft's registry type, named by registry keys only.
package net.minecraft.core;

public interface Registry<T> {
}
