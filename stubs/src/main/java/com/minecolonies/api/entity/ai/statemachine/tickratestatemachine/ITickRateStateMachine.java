// Stand-in for MineColonies' tick-rate state machine: each tick the first transition that takes the
// tick ends it.
package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class ITickRateStateMachine {
    private final List<BooleanSupplier> transitions = new ArrayList<>();

    public void addTransition(final BooleanSupplier transition) {
        transitions.add(transition);
    }

    /** True when a transition took the tick. */
    public boolean tick() {
        for (final BooleanSupplier transition : transitions) {
            if (transition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
