/*
 * Brings mage guards into MineColonies' military flow. ensureMageModulesRegistered adds a "mage"
 * guard module producer to the guard tower and barracks tower entries, and each module it makes
 * refuses hires until isMageRecruitingOpen says yes. onResearchStateChanged only logs that same
 * answer, because each hire checks it again. The listener added by register keeps a per-level
 * record of mage citizens, keyed by dimension path and colony id, in MageCitizenPersistenceData.
 * It uses that record to give the mage job back to a citizen who rejoins with no job.
 */
package com.example.minecoloniesmages.event;

import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.registration.ModGuardTypes;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.guardtype.GuardType;
import com.minecolonies.core.colony.buildings.modules.GuardBuildingModule;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Joins the mage into MineColonies' military flow: a mage guard module on the guard towers, hiring
 * gated on the combat research, and mage citizens kept across restarts.
 */
public final class MageMilitaryIntegrationHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Each id missing from the building registry is skipped with a warning, so the other id still
     * gets its module.
     */
    private static final String[] MAGE_BUILDING_IDS = {"minecolonies:guardtower", "minecolonies:barrackstower"};
    /**
     * The key given to each mage module producer added below.
     */
    private static final String MAGE_MODULE_KEY = "mage";
    /**
     * Read and written only inside the synchronized method. Because it is set before the loop, an
     * exception partway through still blocks any retry.
     */
    private static boolean modulesRegistered;

    private MageMilitaryIntegrationHandler() {
    }

    public static void register() {
        // If register is never called, mage citizens are neither recorded nor restored.
        MinecraftForge.EVENT_BUS.addListener(MageMilitaryIntegrationHandler::onEntityJoinLevel);
    }

    /**
     * Called from both common and client setup; only the first call adds the modules.
     */
    public static synchronized void ensureMageModulesRegistered() {
        // A second call returns here, so no building entry ever holds two mage producers.
        if (modulesRegistered) {
            return;
        }
        modulesRegistered = true;
        for (String buildingId : MAGE_BUILDING_IDS) {
            // The lookup happens during setup, so the building registry must already be filled
            // when this first runs.
            BuildingEntry entry = IMinecoloniesAPI.getInstance().getBuildingRegistry().getValue(new ResourceLocation(buildingId));
            if (entry == null) {
                LOGGER.warn("Building {} is not registered; no mage module added", buildingId);
                continue;
            }
            // The mage module opens the same hiring view as the building's other guard modules.
            Supplier<Supplier<Object>> hiringView = entry.getModuleProducers().stream()
                .filter(producer -> producer.moduleProducer().get() instanceof GuardBuildingModule)
                .map(BuildingEntry.ModuleProducer::viewProducer)
                .findFirst()
                .orElse(null);
            // The search above runs before this add, so it only sees the building's existing
            // producers. If none of them makes a GuardBuildingModule, hiringView is null.
            entry.getModuleProducers().add(new BuildingEntry.ModuleProducer(MAGE_MODULE_KEY, MageMilitaryIntegrationHandler::createMageModule, hiringView));
            LOGGER.info("Mage guard module added to {}", buildingId);
        }
    }

    /**
     * Runs after a research finished (TRUE) or was reset (FALSE).
     */
    public static void onResearchStateChanged(Object colony, Boolean unlocked) {
        // A colony of any other type is ignored without logging.
        if (!(colony instanceof IColony researchColony)) {
            return;
        }
        // Example: a finished research with the config check off still logs "open", since
        // isMageRecruitingOpen then returns true.
        LOGGER.info("Mage recruiting is {} for colony {} after research was {}",
            isMageRecruitingOpen(researchColony) ? "open" : "closed",
            researchColony.getID(),
            Boolean.TRUE.equals(unlocked) ? "finished" : "reset");
    }

    @SuppressWarnings("unchecked")
    private static GuardBuildingModule createMageModule() {
        // The lambda returns 1 for every building. The cast is unchecked because
        // ModGuardTypes.MAGE is not declared as a Supplier<GuardType>.
        return new GuardBuildingModule((Supplier<GuardType>) ModGuardTypes.MAGE, true, building -> 1) {
            @Override
            public boolean assignCitizen(ICitizenData citizen) {
                // A refused hire returns false before super runs, so the citizen is never
                // assigned. The research is read at each call, so a reset closes hiring again at
                // once.
                if (!isMageRecruitingOpen(building.getColony())) {
                    LOGGER.info("Hiring {} as a mage refused in colony {}: research {} is not completed",
                        citizen.getName(), building.getColony().getID(), MageIntegrationConfig.COMBAT_RESEARCH_ID.get());
                    return false;
                }
                return super.assignCitizen(citizen);
            }
        };
    }

    private static boolean isMageRecruitingOpen(IColony colony) {
        // With the requirement turned off, every colony may hire mages.
        if (!MageIntegrationConfig.REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS.get()) {
            return true;
        }
        // If the configured string gives no id, recruiting stays closed rather than throwing.
        ResourceLocation researchId = ResourceLocation.m_135820_(MageIntegrationConfig.COMBAT_RESEARCH_ID.get());
        return researchId != null && colony.getResearchManager().getResearchTree().hasCompletedResearch(researchId);
    }

    /**
     * Records mage citizens as they enter the level, and gives a recorded citizen who came back
     * without a job its mage job again.
     */
    private static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only citizen entities in a server level are handled, so client-side joins never touch
        // the saved record.
        if (!(event.getEntity() instanceof EntityCitizen citizen) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ICitizenData citizenData = citizen.getCitizenData();
        if (citizenData == null || citizenData.getColony() == null) {
            return;
        }

        // Example: colony 1 in the overworld gives "overworld:1".
        String colonyKey = level.m_46472_().m_135782_().m_135815_() + ":" + citizenData.getColony().getID();
        // Records are kept per ServerLevel, so the same colony id in another dimension gets a
        // separate key.
        MageCitizenPersistenceData persistence = MageCitizenPersistenceData.get(level);
        if (citizenData.getJob() instanceof JobMage) {
            persistence.addMageCitizen(colonyKey, citizenData.getId());
        } else if (citizenData.getJob() == null && persistence.containsMageCitizen(colonyKey, citizenData.getId())) {
            citizenData.setJob(new JobMage(citizenData));
            LOGGER.info("Restored the mage job of citizen {} in colony {}", citizenData.getId(), colonyKey);
        }
    }
}
