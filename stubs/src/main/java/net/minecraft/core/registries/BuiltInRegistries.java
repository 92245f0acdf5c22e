// Stand-in for Minecraft's built-in registries (items only).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /** ITEM */
    public static final Registry<Item> f_257033_ = new Registry<>();

    static {
        // An unknown id gives null here, while Minecraft's item registry gives air.
        f_257033_.register(new ResourceLocation("minecraft", "air"), Item.AIR);
        f_257033_.register(new ResourceLocation("minecraft", "potion"), new Item());
        f_257033_.register(new ResourceLocation("minecraft", "splash_potion"), new Item());
        f_257033_.register(new ResourceLocation("minecraft", "iron_sword"), new Item());
    }

    private BuiltInRegistries() {
    }
}
