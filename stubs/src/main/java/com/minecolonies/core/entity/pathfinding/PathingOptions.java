// Stand-in for MineColonies' PathingOptions (costs are kept; the straight-line walker has no use for them).
package com.minecolonies.core.entity.pathfinding;

public class PathingOptions {
    public boolean enterDoors;
    public boolean canOpenDoors;
    public boolean canSwim;
    public double onPathCost = 1;
    public double jumpCost = 1;
    public double dropCost = 1;

    public void setEnterDoors(final boolean value) {
        enterDoors = value;
    }

    public void setCanOpenDoors(final boolean value) {
        canOpenDoors = value;
    }

    public void setCanSwim(final boolean value) {
        canSwim = value;
    }

    public PathingOptions withOnPathCost(final double cost) {
        onPathCost = cost;
        return this;
    }

    public PathingOptions withJumpCost(final double cost) {
        jumpCost = cost;
        return this;
    }

    public PathingOptions withDropCost(final double cost) {
        dropCost = cost;
        return this;
    }
}
