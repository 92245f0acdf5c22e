// Stand-in for MineColonies' PathResult.
package com.minecolonies.core.entity.pathfinding.pathresults;

import net.minecraft.core.BlockPos;

public record PathResult(BlockPos destination) {
}
