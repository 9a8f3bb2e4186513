// Stand-in for the host: Minecraft's chat text, a literal or translated part followed by its siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text, translations resolved. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
