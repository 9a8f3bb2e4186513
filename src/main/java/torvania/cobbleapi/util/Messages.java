/*
 * Builds chat components that all start with the gold, bold translatable prefix. Each colour
 * helper wraps a translation key and its arguments in one fixed colour, and link adds a clickable
 * URL label with a hover hint.
 */
package torvania.cobbleapi.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class Messages {
    public static final String PREFIX = "cobbleapi.prefix";

    private Messages() {
    }

    /**
     * Built fresh on each call, so callers can append to it without changing other messages.
     */
    public static MutableComponent prefix() {
        return Component.translatable(PREFIX).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
    }

    public static MutableComponent info(String key, Object... args) {
        return styled(key, ChatFormatting.GRAY, args);
    }

    public static MutableComponent success(String key, Object... args) {
        return styled(key, ChatFormatting.GREEN, args);
    }

    public static MutableComponent error(String key, Object... args) {
        return styled(key, ChatFormatting.RED, args);
    }

    public static MutableComponent warning(String key, Object... args) {
        return styled(key, ChatFormatting.YELLOW, args);
    }

    public static MutableComponent highlight(String key, Object... args) {
        return styled(key, ChatFormatting.AQUA, args);
    }

    /**
     * Arguments go to Component.translatable unchanged and fill the key's placeholders in order.
     */
    public static MutableComponent styled(String key, ChatFormatting color, Object... args) {
        return prefix().append(Component.translatable(key, args).withStyle(color));
    }

    /**
     * Clicking asks the client to open url; hovering shows a grey translated hint.
     */
    public static MutableComponent link(String labelKey, String url) {
        return prefix().append(Component.translatable(labelKey).withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("cobbleapi.link.hover").withStyle(ChatFormatting.GRAY)))));
    }
}
