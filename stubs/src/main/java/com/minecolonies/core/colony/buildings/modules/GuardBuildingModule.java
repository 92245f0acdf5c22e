// Stand-in for MineColonies' GuardBuildingModule: hires citizens into one guard type.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.guardtype.GuardType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public class GuardBuildingModule extends AbstractBuildingModule {
    private final Supplier<GuardType> guardType;
    private final boolean hiringAllowed;
    private final Function<IBuilding, Integer> sizeLimit;
    private final List<ICitizenData> assigned = new ArrayList<>();

    public GuardBuildingModule(final Supplier<GuardType> guardType, final boolean hiringAllowed, final Function<IBuilding, Integer> sizeLimit) {
        this.guardType = guardType;
        this.hiringAllowed = hiringAllowed;
        this.sizeLimit = sizeLimit;
    }

    public GuardType getGuardType() {
        return guardType.get();
    }

    /** False when hiring is off or the building is full; otherwise the citizen takes the guard job. */
    public boolean assignCitizen(final ICitizenData citizen) {
        if (!hiringAllowed || assigned.size() >= sizeLimit.apply(building)) {
            return false;
        }
        assigned.add(citizen);
        citizen.setWorkBuilding(building);
        citizen.setJob(getGuardType().getJobEntry().get().produceJob(citizen));
        return true;
    }
}
