// Stand-in for the host: Minecraft's click action on chat text.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        OPEN_URL
    }

    public String getValue() {
        return value;
    }
}
