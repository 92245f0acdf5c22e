// Stand-in for MineColonies' ModJobs holder, filled by ModJobsInitializer.
package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.jobs.registry.JobEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.registries.RegistryObject;

public final class ModJobs {
    /**
     * Only the archer job exists in this stub.
     */
    public static RegistryObject<JobEntry> archer;
    public static final List<RegistryObject<JobEntry>> jobs = new ArrayList<>();

    private ModJobs() {
    }
}
