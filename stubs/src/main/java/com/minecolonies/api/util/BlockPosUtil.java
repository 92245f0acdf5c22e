// Stand-in for MineColonies' BlockPosUtil distance helpers.
package com.minecolonies.api.util;

import net.minecraft.core.BlockPos;

public final class BlockPosUtil {
    private BlockPosUtil() {
    }

    public static long getDistanceSquared(final BlockPos a, final BlockPos b) {
        final long dx = a.x() - b.x();
        final long dy = a.y() - b.y();
        final long dz = a.z() - b.z();
        return dx * dx + dy * dy + dz * dz;
    }

    public static double dist(final BlockPos a, final BlockPos b) {
        return Math.sqrt(getDistanceSquared(a, b));
    }

    public static double getDistance2D(final BlockPos a, final BlockPos b) {
        return Math.sqrt(Math.pow(a.x() - b.x(), 2) + Math.pow(a.z() - b.z(), 2));
    }
}
