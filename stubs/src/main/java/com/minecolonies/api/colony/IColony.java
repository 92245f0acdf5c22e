// Stand-in for MineColonies' colony: buildings, citizens, research and requests in one level.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequestManager;
import com.minecolonies.api.research.IResearchManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class IColony {
    private final int id;
    private final String name;
    private final ServerLevel world;
    private final BlockPos center;
    private final Map<BlockPos, IBuilding> buildings = new LinkedHashMap<>();
    private final IResearchManager researchManager = new IResearchManager(this);
    private final IRequestManager requestManager = new IRequestManager();
    public final List<ICitizenData> citizens = new ArrayList<>();

    public IColony(final int id, final String name, final ServerLevel world, final BlockPos center) {
        this.id = id;
        this.name = name;
        this.world = world;
        this.center = center;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ServerLevel getWorld() {
        return world;
    }

    public BlockPos getCenter() {
        return center;
    }

    public IBuildingManager getBuildingManager() {
        return () -> buildings;
    }

    public IResearchManager getResearchManager() {
        return researchManager;
    }

    public IRequestManager getRequestManager() {
        return requestManager;
    }

    /** Stand-in for MineColonies' building manager. */
    public interface IBuildingManager {
        Map<BlockPos, IBuilding> getBuildings();
    }

    @Override
    public String toString() {
        return "colony " + id + " (" + name + ")";
    }
}
