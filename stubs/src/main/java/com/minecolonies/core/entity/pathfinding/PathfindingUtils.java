// Stand-in for MineColonies' PathfindingUtils.
package com.minecolonies.core.entity.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

public final class PathfindingUtils {
    private PathfindingUtils() {
    }

    /**
     * This stub returns the block position unchanged, while MineColonies adjusts it to a standable
     * start.
     */
    public static BlockPos prepareStart(final LivingEntity entity) {
        return entity.m_20183_();
    }
}
