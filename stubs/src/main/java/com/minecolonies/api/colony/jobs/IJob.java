// Stand-in for MineColonies' IJob.
package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;

import net.minecraft.resources.ResourceLocation;

public interface IJob<A> {
    ICitizenData getCitizen();

    /** Ticks the job's AI for its citizen. */
    void tickAI();

    default ResourceLocation getModel() {
        return new ResourceLocation("minecolonies", "settler");
    }
}
