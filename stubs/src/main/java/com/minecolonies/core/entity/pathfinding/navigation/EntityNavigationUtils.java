// Stand-in for MineColonies' EntityNavigationUtils.
package com.minecolonies.core.entity.pathfinding.navigation;

import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import com.minecolonies.api.util.BlockPosUtil;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveAwayFromLocation;

import net.minecraft.core.BlockPos;

public final class EntityNavigationUtils {
    private EntityNavigationUtils() {
    }

    /** Walks toward the position; true once the entity is within range of it. */
    public static boolean walkToPos(final AbstractFastMinecoloniesEntity entity, final BlockPos pos, final int range, final boolean safe,
                                    final double speed) {
        if (BlockPosUtil.dist(entity.m_20183_(), pos) <= range) {
            return true;
        }
        entity.m_21573_().m_26519_(pos.x() + 0.5, pos.y(), pos.z() + 0.5, speed);
        return false;
    }

    public static boolean walkAwayFrom(final AbstractFastMinecoloniesEntity entity, final BlockPos avoid, final int distance, final double speed) {
        final BlockPos target = new PathJobMoveAwayFromLocation(entity.m_9236_(), entity.m_20183_(), avoid, distance, distance, entity).destination();
        return entity.m_21573_().m_26519_(target.x() + 0.5, target.y(), target.z() + 0.5, speed);
    }
}
