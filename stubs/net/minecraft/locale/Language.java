// Stand-in for the host: Minecraft's language table, read from each loaded mod's en_us lang file.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

/**
 * Only en_us files are read, so the chosen language never changes any text.
 */
public final class Language {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static final Map<String, String> STRINGS = new HashMap<>();

    private Language() {
    }

    public static void loadMod(String modId) {
        String path = "/assets/" + modId + "/lang/en_us.json";
        try (InputStream in = Language.class.getResourceAsStream(path)) {
            if (in != null) {
                STRINGS.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType()));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The text for the key with %s and %1$s filled from the arguments; the key itself when it is missing. */
    public static String format(String key, Object... args) {
        Matcher m = FORMAT.matcher(STRINGS.getOrDefault(key, key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String text = "%";
            if (!"%".equals(m.group(2))) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes empty text here; in Minecraft the whole string shows
                // unformatted instead.
                Object arg = index < args.length ? args[index] : "";
                text = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        return m.appendTail(out).toString();
    }
}
