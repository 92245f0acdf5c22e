// Stand-in for MineColonies' JobStatus.
package com.minecolonies.api.entity.ai;

public enum JobStatus {
    IDLE,
    WORKING,
    STUCK
}
