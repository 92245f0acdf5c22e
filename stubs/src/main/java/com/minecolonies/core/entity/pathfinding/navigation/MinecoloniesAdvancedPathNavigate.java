// Stand-in for MineColonies' path navigator: walks straight to the destination a path job computes.
package com.minecolonies.core.entity.pathfinding.navigation;

import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public class MinecoloniesAdvancedPathNavigate extends PathNavigation {
    public MinecoloniesAdvancedPathNavigate(final Mob mob) {
        super(mob);
    }

    /**
     * This stub ignores dest and safeDestination and starts walking at once, while MineColonies
     * computes the path asynchronously.
     */
    public PathResult setPathJob(final AbstractPathJob job, final BlockPos dest, final double speed, final boolean safeDestination) {
        final BlockPos target = job.destination();
        m_26519_(target.x() + 0.5, target.y(), target.z() + 0.5, speed);
        return new PathResult(target);
    }
}
