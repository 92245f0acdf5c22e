// Stand-in for MineColonies' mod class: registers its jobs, the ranger guard type and the
// barracks, barracks tower and guard tower buildings on the host's mod bus.
package com.minecolonies.core;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.guardtype.GuardType;
import com.minecolonies.api.colony.jobs.ModJobs;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.apiimp.initializer.ModJobsInitializer;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.buildings.modules.EntityListModule;
import com.minecolonies.core.colony.buildings.modules.GuardBuildingModule;
import com.minecolonies.core.colony.buildings.moduleviews.WorkerBuildingModuleView;
import com.minecolonies.core.colony.jobs.JobRanger;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class MineColonies {
    private static final DeferredRegister<GuardType> GUARD_TYPES = DeferredRegister.create(new ResourceLocation("minecolonies", "guardtypes"), "minecolonies");
    private static final DeferredRegister<BuildingEntry> BUILDINGS = DeferredRegister.create(new ResourceLocation("minecolonies", "buildings"), "minecolonies");
    public static final RegistryObject<GuardType> RANGER = GUARD_TYPES.register("ranger", () -> new GuardType.Builder()
        .setJobTranslationKey("archer").setButtonTranslationKey("archer").setPrimarySkill(Skill.Agility).setSecondarySkill(Skill.Adaptability)
        .setWorkerSoundName("archer").setJobEntry(() -> ModJobs.archer.get()).setRegistryName(new ResourceLocation("minecolonies", "ranger"))
        .setClazz(JobRanger.class).createGuardType());

    static {
        BUILDINGS.register("barracks", () -> new BuildingEntry(new ResourceLocation("minecolonies", "barracks"), IBuilding::new, List.of()));
        for (final String tower : new String[] {"barrackstower", "guardtower"}) {
            // The towers get only a ranger guard module and a hostiles list; MineColonies' towers
            // also hire other guard types.
            BUILDINGS.register(tower, () -> new BuildingEntry(new ResourceLocation("minecolonies", tower), AbstractBuildingGuards::new, List.of(
                new BuildingEntry.ModuleProducer("ranger", () -> new GuardBuildingModule(RANGER, true, building -> 1), () -> WorkerBuildingModuleView::new),
                new BuildingEntry.ModuleProducer("hostiles", () -> new EntityListModule("hostiles"), () -> WorkerBuildingModuleView::new))));
        }
    }

    private MineColonies() {
    }

    public static void init(final IEventBus modEventBus) {
        ModJobsInitializer.DEFERRED_REGISTER.register(modEventBus);
        GUARD_TYPES.register(modEventBus);
        BUILDINGS.register(modEventBus);
    }
}
