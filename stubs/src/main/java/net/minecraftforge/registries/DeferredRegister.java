// Stand-in for Forge's DeferredRegister: entries are created and registered when the bus it is
// attached to fires the RegisterEvent of its registry.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * A name registered twice, or registered after its RegisterEvent has fired, raises no error here,
 * unlike Forge's DeferredRegister, which throws in both cases.
 */
public class DeferredRegister<T> {
    private final ResourceLocation registryKey;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(final ResourceLocation registryKey, final String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(final ResourceLocation registryKey, final String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    public <I extends T> RegistryObject<I> register(final String name, final Supplier<? extends I> supplier) {
        final RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put(object, supplier);
        return object;
    }

    @SuppressWarnings("unchecked")
    public void register(final IEventBus bus) {
        bus.addListener((RegisterEvent event) -> {
            if (!registryKey.equals(event.getRegistryKey())) {
                return;
            }
            final IForgeRegistry<T> registry = IForgeRegistry.of(registryKey);
            entries.forEach((object, supplier) -> {
                final T value = supplier.get();
                if (value != null) {
                    registry.register(object.getId(), value);
                    ((RegistryObject<T>) object).value = value;
                }
            });
        });
    }
}
