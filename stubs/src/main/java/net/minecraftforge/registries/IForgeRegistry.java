// Stand-in for Forge's registries: one per registry key, filled when RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A class here rather than an interface as in Forge, with one shared instance per key, made on
 * first lookup.
 */
public final class IForgeRegistry<V> {
    private static final Map<ResourceLocation, IForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static <V> IForgeRegistry<V> of(final ResourceLocation key) {
        return (IForgeRegistry<V>) REGISTRIES.computeIfAbsent(key, ignored -> new IForgeRegistry<>());
    }

    public void register(final ResourceLocation id, final V value) {
        entries.put(id, value);
    }

    public boolean containsKey(final ResourceLocation id) {
        return entries.containsKey(id);
    }

    public V getValue(final ResourceLocation id) {
        return entries.get(id);
    }

    public Collection<V> getValues() {
        return entries.values();
    }
}
