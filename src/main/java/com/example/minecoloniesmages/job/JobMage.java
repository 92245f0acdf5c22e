/*
 * A guard job type that runs EntityAIMage as its AI and reports MageModelTypes.MAGE_ID as its
 * model; ModJobsInitializerMixin creates one per citizen through JobMage::new.
 */
package com.example.minecoloniesmages.job;

import com.example.minecoloniesmages.entity.ai.guard.EntityAIMage;
import com.example.minecoloniesmages.registration.MageModelTypes;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;

import net.minecraft.resources.ResourceLocation;

public class JobMage extends AbstractJobGuard<JobMage>
{
    public JobMage(final ICitizenData entity)
    {
        super(entity);
    }

    @Override
    public EntityAIMage generateGuardAI()
    {
        // Each call builds a new AI instance bound to this job.
        return new EntityAIMage(this);
    }

    public ResourceLocation getModel()
    {
        return MageModelTypes.MAGE_ID;
    }
}
