// Stand-in for MineColonies' guard building: guards keep post at the building.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.core.BlockPos;

public class AbstractBuildingGuards extends IBuilding {
    public static final String GUARD_TASK_GUARD = "com.minecolonies.core.guard.setting.guard";
    private final String task = GUARD_TASK_GUARD;

    public AbstractBuildingGuards(final IColony colony, final BuildingEntry type, final BlockPos position, final int level) {
        super(colony, type, position, level);
    }

    /**
     * Always gives the building's position and ignores the worker; MineColonies picks the spot
     * from the guard task setting.
     */
    public BlockPos getGuardPos(final EntityCitizen worker) {
        return getPosition();
    }

    public String getTask() {
        return task;
    }
}
