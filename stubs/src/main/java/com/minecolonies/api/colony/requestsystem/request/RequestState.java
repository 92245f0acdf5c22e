// Stand-in for MineColonies' RequestState.
package com.minecolonies.api.colony.requestsystem.request;

/**
 * Has fewer states than MineColonies' own enum.
 */
public enum RequestState {
    CREATED,
    IN_PROGRESS,
    COMPLETED,
    CANCELLED;

    public boolean isOpen() {
        return this == CREATED || this == IN_PROGRESS;
    }
}
