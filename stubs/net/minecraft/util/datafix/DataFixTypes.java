// Stand-in for the host: Minecraft's data fixer kinds; this stand-in upgrades no data.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
