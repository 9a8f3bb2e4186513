// Stand-in for the host: Minecraft's chat formats. This stand-in draws nothing, so they carry no data.
package net.minecraft;

public enum ChatFormatting {
    AQUA, BOLD, DARK_AQUA, GOLD, GRAY, GREEN, RED, WHITE, YELLOW
}
