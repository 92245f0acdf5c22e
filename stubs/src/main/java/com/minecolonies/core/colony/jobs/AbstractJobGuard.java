// Stand-in for MineColonies' guard job: its AI is made on first tick from generateGuardAI().
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;

public abstract class AbstractJobGuard<J extends AbstractJobGuard<J>> implements IJob<Object> {
    private final ICitizenData citizen;
    private AbstractEntityAIGuard<J, ? extends AbstractBuildingGuards> ai;
    private boolean asleep;

    protected AbstractJobGuard(final ICitizenData citizen) {
        this.citizen = citizen;
    }

    public abstract AbstractEntityAIGuard<J, ? extends AbstractBuildingGuards> generateGuardAI();

    @Override
    public ICitizenData getCitizen() {
        return citizen;
    }

    @Override
    public void tickAI() {
        if (ai == null) {
            ai = generateGuardAI();
        }
        ai.tick();
    }

    public boolean isAsleep() {
        return asleep;
    }

    public void setAsleep(final boolean asleep) {
        this.asleep = asleep;
    }
}
