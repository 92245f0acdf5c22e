// Stand-in for MineColonies' PathJobMoveAwayFromLocation: the point the given distance straight away
// from the place to avoid.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PathJobMoveAwayFromLocation extends AbstractPathJob {
    private final BlockPos start;
    private final BlockPos avoid;
    private final int distance;

    public PathJobMoveAwayFromLocation(final Level level, final BlockPos start, final BlockPos avoid, final int distance, final int range,
                                       final LivingEntity entity) {
        this.start = start;
        this.avoid = avoid;
        this.distance = distance;
    }

    @Override
    public BlockPos destination() {
        final double dx = start.x() - avoid.x();
        final double dz = start.z() - avoid.z();
        final double length = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        // Level, range and entity go unused in this stub, while MineColonies' job searches real
        // paths for the spot.
        return BlockPos.containing(start.x() + dx / length * distance, start.y(), start.z() + dz / length * distance);
    }
}
