// Stand-in for Minecraft's chat Component: literal text, or a translation key resolved from the
// en_us.json files on the class path.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Component {
    private static Map<String, String> translations;
    private final String text;
    private final boolean translatable;

    private Component(final String text, final boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    /** literal */
    public static Component m_237113_(final String text) {
        return new Component(text, false);
    }

    /** translatable */
    public static Component m_237115_(final String key) {
        return new Component(key, true);
    }

    public String getString() {
        return translatable ? translations().getOrDefault(text, text) : text;
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            try {
                // Only these three namespaces' English files are loaded, so keys from Minecraft's
                // own language file come back unchanged.
                for (final String namespace : new String[] {"minecoloniesmages", "minecolonies", "irons_spellbooks"}) {
                    final var in = Component.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
                    if (in != null) {
                        new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class)
                            .entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return translations;
    }

    @Override
    public String toString() {
        return getString();
    }
}
