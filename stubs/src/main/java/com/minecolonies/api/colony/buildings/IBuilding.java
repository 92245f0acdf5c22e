// Stand-in for MineColonies' building: type, level, position, modules and its citizens' requests.
package com.minecolonies.api.colony.buildings;

import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.core.colony.buildings.modules.AbstractBuildingModule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

/**
 * A concrete class in this stub, whereas MineColonies' IBuilding is an interface that its building
 * classes implement.
 */
public class IBuilding {
    private final IColony colony;
    private final BuildingEntry type;
    private final BlockPos position;
    private final int level;
    public final List<AbstractBuildingModule> modules = new ArrayList<>();

    public IBuilding(final IColony colony, final BuildingEntry type, final BlockPos position, final int level) {
        this.colony = colony;
        this.type = type;
        this.position = position;
        this.level = level;
    }

    public IColony getColony() {
        return colony;
    }

    public BuildingEntry getBuildingType() {
        return type;
    }

    public BlockPos getPosition() {
        return position;
    }

    public int getBuildingLevel() {
        return level;
    }

    public int getBuildingLevelEquivalent() {
        return level;
    }

    public <T> T getModuleMatching(final Class<T> type, final Predicate<? super T> filter) {
        return modules.stream().filter(type::isInstance).map(type::cast).filter(filter).findFirst().orElse(null);
    }

    /** The open requests of this citizen whose requestable is of the type and passes the filter. */
    @SuppressWarnings("unchecked")
    public <R> ImmutableList<IRequest<? extends R>> getOpenRequestsOfTypeFiltered(final ICitizenData citizen, final TypeToken<R> type,
                                                                                 final Predicate<IRequest<? extends R>> filter) {
        final ImmutableList.Builder<IRequest<? extends R>> result = ImmutableList.builder();
        for (final IRequest<?> request : colony.getRequestManager().requests.values()) {
            if (request.getRequester() == citizen && request.getState().isOpen() && type.getRawType().isInstance(request.getRequest())
                    && filter.test((IRequest<? extends R>) request)) {
                result.add((IRequest<? extends R>) request);
            }
        }
        return result.build();
    }

    @Override
    public String toString() {
        return type.getRegistryName() + " level " + level + " at " + position;
    }
}
