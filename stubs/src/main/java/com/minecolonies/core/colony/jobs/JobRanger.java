// Stand-in for MineColonies' archer (ranger) guard job.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;
import com.minecolonies.core.entity.ai.workers.guard.RangerCombatAI;
import com.minecolonies.core.entity.citizen.EntityCitizen;

/**
 * generateGuardAI returns an anonymous AI in this stub, where MineColonies returns its own ranger
 * AI class.
 */
public class JobRanger extends AbstractJobGuard<JobRanger> {
    public JobRanger(final ICitizenData citizen) {
        super(citizen);
    }

    @Override
    public AbstractEntityAIGuard<JobRanger, AbstractBuildingGuards> generateGuardAI() {
        return new AbstractEntityAIGuard<>(this) {
            {
                new RangerCombatAI((EntityCitizen) worker, getStateAI(), this);
            }
        };
    }
}
