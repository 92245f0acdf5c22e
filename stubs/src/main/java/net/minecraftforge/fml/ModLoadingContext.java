// Stand-in for Forge's ModLoadingContext: keeps the configs that the active mod registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * One instance serves every thread here, unlike Forge's thread-local context.
 */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    public final List<ModConfig> configs = new ArrayList<>();
    public String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(final ModConfig.Type type, final ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }
}
