// Stand-in for MineColonies' ModJobsInitializer: the job DeferredRegister and its entries.
package com.minecolonies.apiimp.initializer;

import com.minecolonies.api.colony.jobs.ModJobs;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.core.colony.jobs.JobRanger;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModJobsInitializer {
    public static final DeferredRegister<JobEntry> DEFERRED_REGISTER = DeferredRegister.create(new ResourceLocation("minecolonies", "jobs"), "minecolonies");

    static {
        // Registers only the archer job, and its view producer gives a plain string rather than a
        // job view.
        ModJobs.archer = register(DEFERRED_REGISTER, "archer",
            () -> JobEntry.of(JobRanger::new, () -> "RangerJobView", new ResourceLocation("minecolonies", "archer")));
    }

    private ModJobsInitializer() {
    }

    private static RegistryObject<JobEntry> register(final DeferredRegister<JobEntry> register, final String path, final Supplier<JobEntry> supplier) {
        final RegistryObject<JobEntry> object = register.register(path, supplier);
        ModJobs.jobs.add(object);
        return object;
    }
}
