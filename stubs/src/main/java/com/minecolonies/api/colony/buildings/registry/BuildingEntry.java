// Stand-in for MineColonies' BuildingEntry: makes buildings of one type with their modules.
package com.minecolonies.api.colony.buildings.registry;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.buildings.modules.AbstractBuildingModule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public final class BuildingEntry {
    private final ResourceLocation registryName;
    private final Producer buildingProducer;
    private final List<ModuleProducer> moduleProducers = new ArrayList<>();

    public BuildingEntry(final ResourceLocation registryName, final Producer buildingProducer, final List<ModuleProducer> moduleProducers) {
        this.registryName = registryName;
        this.buildingProducer = buildingProducer;
        this.moduleProducers.addAll(moduleProducers);
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public List<ModuleProducer> getModuleProducers() {
        return moduleProducers;
    }

    /**
     * Takes the level as an argument; MineColonies' produceBuilding takes only the position and
     * the colony.
     */
    public IBuilding produceBuilding(final IColony colony, final BlockPos pos, final int level) {
        final IBuilding building = buildingProducer.produce(colony, this, pos, level);
        for (final ModuleProducer producer : moduleProducers) {
            final AbstractBuildingModule module = producer.moduleProducer().get();
            module.setBuilding(building);
            building.modules.add(module);
        }
        return building;
    }

    public interface Producer {
        IBuilding produce(IColony colony, BuildingEntry type, BlockPos pos, int level);
    }

    /** A module and the view the building window shows for it (null when it has none). */
    public record ModuleProducer(String key, Supplier<AbstractBuildingModule> moduleProducer, Supplier<Supplier<Object>> viewProducer) {
        public boolean hasView() {
            return viewProducer != null;
        }
    }
}
