// Stand-in for MineColonies' AbstractBuildingModule.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;

public abstract class AbstractBuildingModule {
    protected IBuilding building;

    public void setBuilding(final IBuilding building) {
        this.building = building;
    }
}
