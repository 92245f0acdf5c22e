package com.example.minecoloniesmages.integration;

import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.buildings.modules.EntityListModule;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Answers the mage integration's questions from MineColonies' own registries and colonies.
 */
public final class MinecoloniesNativeAdapter {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String API_CLASS = "com.minecolonies.api.IMinecoloniesAPI";
    /** MineColonies Barracks, used when the configured anchor building is not registered. */
    private static final String FALLBACK_ANCHOR_BUILDING_ID = "minecolonies:barracks";
    private static final ResourceLocation MAGE_JOB_ID = new ResourceLocation("minecolonies", "mage");
    private static final String HOSTILES_LIST_ID = "hostiles";

    private MinecoloniesNativeAdapter() {
    }

    public static boolean isMinecoloniesPresent() {
        // Throwable is caught so that linkage errors count as absent too, not just a missing
        // class.
        try {
            Class.forName(API_CLASS);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isBuildingTypeRegistered(String buildingId) {
        ResourceLocation id = buildingId == null ? null : ResourceLocation.m_135820_(buildingId);
        // A null id, or one that gives no ResourceLocation, is not registered. The presence check
        // comes before the API is touched.
        return id != null && isMinecoloniesPresent() && IMinecoloniesAPI.getInstance().getBuildingRegistry().containsKey(id);
    }

    /**
     * The configured id when registered, else the Barracks when registered, else null.
     */
    public static String resolveEffectiveProgressionAnchorBuildingId(String configuredBuildingId) {
        if (isBuildingTypeRegistered(configuredBuildingId)) {
            return configuredBuildingId;
        }
        return isBuildingTypeRegistered(FALLBACK_ANCHOR_BUILDING_ID) ? FALLBACK_ANCHOR_BUILDING_ID : null;
    }

    /**
     * True when the building is registered and one of its modules has a view in the building
     * window.
     */
    public static boolean hasNativeHudSupport(String buildingId) {
        if (!isBuildingTypeRegistered(buildingId)) {
            return false;
        }
        // The check above passed, so the id parses and the entry exists.
        BuildingEntry entry = IMinecoloniesAPI.getInstance().getBuildingRegistry().getValue(new ResourceLocation(buildingId));
        return entry.getModuleProducers().stream().anyMatch(BuildingEntry.ModuleProducer::hasView);
    }

    public static boolean hasNativeMageCommandParity() {
        return isMinecoloniesPresent() && IMinecoloniesAPI.getInstance().getJobRegistry().containsKey(MAGE_JOB_ID);
    }

    /**
     * In the colony closest to the position, the highest level among buildings of the effective
     * anchor type; with no anchor resolved, the highest guard building level. 0 without a colony.
     */
    public static int getMageTroopsLevel(Level level, BlockPos pos) {
        IColony colony = findClosestColony(level, pos);
        if (colony == null) {
            return 0;
        }
        String anchorBuildingId = resolveEffectiveProgressionAnchorBuildingId(MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.get());
        int mageTroopsLevel = 0;
        for (IBuilding building : colony.getBuildingManager().getBuildings().values()) {
            // Example: guard buildings at levels 2 and 4 with no anchor resolved give 4. With an
            // anchor, only an exact registry name match counts.
            boolean counts = anchorBuildingId == null
                ? building instanceof AbstractBuildingGuards
                : anchorBuildingId.equals(building.getBuildingType().getRegistryName().toString());
            if (counts) {
                mageTroopsLevel = Math.max(mageTroopsLevel, building.getBuildingLevel());
            }
        }
        return mageTroopsLevel;
    }

    /**
     * Whether the closest colony has completed the research; a null id means the configured
     * combat research.
     */
    public static boolean isCombatResearchUnlocked(Level level, BlockPos pos, String researchId) {
        IColony colony = findClosestColony(level, pos);
        // No colony, or an id that gives no ResourceLocation, gives false.
        ResourceLocation id = ResourceLocation.m_135820_(researchId == null ? MageIntegrationConfig.COMBAT_RESEARCH_ID.get() : researchId);
        return colony != null && id != null && colony.getResearchManager().getResearchTree().hasCompletedResearch(id);
    }

    /**
     * Null when the mage has no guard building with a hostiles list. Otherwise whether the target
     * is a monster that the list does not tell the guards to ignore; list ids are matched by their
     * path, underscores dropped, against the lower-cased simple class name.
     */
    public static Boolean isEntityInBuildingHostilesList(LivingEntity mage, String targetClassName) {
        if (!isMinecoloniesPresent() || !(mage instanceof EntityCitizen citizen)
                || !(citizen.getCitizenColonyHandler().getWorkBuilding() instanceof AbstractBuildingGuards building)) {
            return null;
        }
        EntityListModule hostiles = building.getModuleMatching(EntityListModule.class, module -> HOSTILES_LIST_ID.equals(module.getId()));
        if (hostiles == null) {
            return null;
        }

        // Example: "net.minecraft.world.entity.monster.WitherSkeleton" gives "witherskeleton",
        // which the list id "minecraft:wither_skeleton" matches.
        String simpleName = targetClassName.substring(targetClassName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (ResourceLocation ignoredId : hostiles.getList()) {
            if (simpleName.equals(ignoredId.m_135815_().replace("_", ""))) {
                return false;
            }
        }
        try {
            // Loaded without initialising it, through this class's loader. A class that does not
            // implement Enemy, such as an animal, is not a target.
            return Enemy.class.isAssignableFrom(Class.forName(targetClassName, false, MinecoloniesNativeAdapter.class.getClassLoader()));
        } catch (ClassNotFoundException e) {
            LOGGER.debug("Unknown target class {}", targetClassName);
            return false;
        }
    }

    private static IColony findClosestColony(Level level, BlockPos pos) {
        if (!isMinecoloniesPresent() || level == null || pos == null) {
            return null;
        }
        // No distance limit is applied here to the closest colony.
        return IColonyManager.getInstance().getClosestColony(level, pos);
    }
}
