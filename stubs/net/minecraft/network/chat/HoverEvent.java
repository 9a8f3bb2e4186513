// Stand-in for the host: Minecraft's hover action on chat text.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Object value) {
    public enum Action {
        SHOW_TEXT
    }
}
