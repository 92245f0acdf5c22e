// Stand-in for MineColonies' API entry point.
package com.minecolonies.api;

import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public final class IMinecoloniesAPI {
    private static final IMinecoloniesAPI INSTANCE = new IMinecoloniesAPI();

    public static IMinecoloniesAPI getInstance() {
        return INSTANCE;
    }

    public IForgeRegistry<BuildingEntry> getBuildingRegistry() {
        return IForgeRegistry.of(new ResourceLocation("minecolonies", "buildings"));
    }

    public IForgeRegistry<JobEntry> getJobRegistry() {
        return IForgeRegistry.of(new ResourceLocation("minecolonies", "jobs"));
    }
}
