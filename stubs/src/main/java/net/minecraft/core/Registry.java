// Stand-in for Minecraft's Registry: ids to values, iterable in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public <V extends T> V register(final ResourceLocation id, final V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** getKey */
    public ResourceLocation m_7981_(final T value) {
        return byValue.get(value);
    }

    /** get */
    public T m_7745_(final ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
