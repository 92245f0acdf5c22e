// Stand-in for MineColonies' PathJobCanSee: the stand-in world has no blocks, so the anchor itself
// sees the target.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PathJobCanSee extends AbstractPathJob {
    private final BlockPos anchor;

    public PathJobCanSee(final LivingEntity user, final LivingEntity target, final Level level, final BlockPos anchor, final int range) {
        this.anchor = anchor;
    }

    @Override
    public BlockPos destination() {
        return anchor;
    }
}
