// Stand-in for MineColonies' PathJobWalkRandomEdge: a random point within range of the center.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PathJobWalkRandomEdge extends AbstractPathJob {
    private final BlockPos center;
    private final int range;
    private final LivingEntity entity;

    public PathJobWalkRandomEdge(final Level level, final BlockPos center, final int range, final LivingEntity entity) {
        this.center = center;
        this.range = range;
        this.entity = entity;
    }

    @Override
    public BlockPos destination() {
        return new BlockPos(center.x() + entity.m_217043_().m_188503_(2 * range + 1) - range, center.y(),
            center.z() + entity.m_217043_().m_188503_(2 * range + 1) - range);
    }
}
