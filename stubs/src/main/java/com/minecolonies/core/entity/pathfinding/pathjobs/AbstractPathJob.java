// Stand-in for MineColonies' AbstractPathJob: works out where the walk should end.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.PathingOptions;

import net.minecraft.core.BlockPos;

public abstract class AbstractPathJob {
    protected PathingOptions pathingOptions = new PathingOptions();

    public void setPathingOptions(final PathingOptions options) {
        pathingOptions = options;
    }

    public abstract BlockPos destination();
}
