// Stand-in for MineColonies' PathJobMoveToLocation.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PathJobMoveToLocation extends AbstractPathJob {
    private final BlockPos end;

    /**
     * Level, start, range and entity are ignored in this stub, while MineColonies pathfinds
     * between start and end.
     */
    public PathJobMoveToLocation(final Level level, final BlockPos start, final BlockPos end, final int range, final LivingEntity entity) {
        this.end = end;
    }

    @Override
    public BlockPos destination() {
        return end;
    }
}
