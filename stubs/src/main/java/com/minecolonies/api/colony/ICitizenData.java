// Stand-in for MineColonies' citizen data: job, work building, status, skills and requests.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.entity.ai.JobStatus;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.EnumMap;
import java.util.Map;

public class ICitizenData {
    private final int id;
    private final String name;
    private final IColony colony;
    private final SkillHandler skillHandler = new SkillHandler();
    private EntityCitizen entity;
    private IJob<?> job;
    private IBuilding workBuilding;
    private JobStatus jobStatus = JobStatus.IDLE;
    private VisibleCitizenStatus visibleStatus;

    public ICitizenData(final int id, final String name, final IColony colony) {
        this.id = id;
        this.name = name;
        this.colony = colony;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public IColony getColony() {
        return colony;
    }

    public EntityCitizen getEntity() {
        return entity;
    }

    public void setEntity(final EntityCitizen entity) {
        this.entity = entity;
    }

    public IJob<?> getJob() {
        return job;
    }

    public void setJob(final IJob<?> job) {
        this.job = job;
    }

    public IBuilding getWorkBuilding() {
        return workBuilding;
    }

    public void setWorkBuilding(final IBuilding building) {
        this.workBuilding = building;
    }

    public JobStatus getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(final JobStatus status) {
        this.jobStatus = status;
    }

    public void setVisibleStatus(final VisibleCitizenStatus status) {
        this.visibleStatus = status;
    }

    public SkillHandler getCitizenSkillHandler() {
        return skillHandler;
    }

    public IToken<?> createRequestAsync(final Object requestable) {
        return colony.getRequestManager().createRequest(this, requestable);
    }

    /** Skill levels; every skill starts at 1. */
    public static class SkillHandler {
        public final Map<Skill, Integer> levels = new EnumMap<>(Skill.class);

        public int getLevel(final Skill skill) {
            return levels.getOrDefault(skill, 1);
        }
    }
}
