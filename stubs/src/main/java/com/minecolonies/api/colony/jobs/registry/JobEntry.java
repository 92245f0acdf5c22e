// Stand-in for MineColonies' JobEntry: makes the job of a citizen, and names its client view.
package com.minecolonies.api.colony.jobs.registry;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.IJob;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class JobEntry {
    private final Function<ICitizenData, IJob<?>> jobProducer;
    /**
     * A plain Supplier of Object here, whereas MineColonies' entry supplies a function that builds
     * the client job view.
     */
    private final Supplier<Object> jobViewProducer;
    private final ResourceLocation key;

    private JobEntry(final Function<ICitizenData, IJob<?>> jobProducer, final Supplier<Object> jobViewProducer, final ResourceLocation key) {
        this.jobProducer = jobProducer;
        this.jobViewProducer = jobViewProducer;
        this.key = key;
    }

    public static JobEntry of(final Function<ICitizenData, IJob<?>> jobProducer, final Supplier<Object> jobViewProducer, final ResourceLocation key) {
        return new JobEntry(jobProducer, jobViewProducer, key);
    }

    public IJob<?> produceJob(final ICitizenData citizen) {
        return jobProducer.apply(citizen);
    }

    public Supplier<Object> getJobViewProducer() {
        return jobViewProducer;
    }

    public ResourceLocation getKey() {
        return key;
    }
}
