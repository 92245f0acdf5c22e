// Stand-in for MineColonies' GuardType and its Builder.
package com.minecolonies.api.colony.guardtype;

import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the registry name and job entry can be read back here; the other values the builder stores
 * have no getters, unlike MineColonies' GuardType, which also exposes its skills and translation
 * keys.
 */
public final class GuardType {
    private final Builder builder;

    private GuardType(final Builder builder) {
        this.builder = builder;
    }

    public ResourceLocation getRegistryName() {
        return builder.registryName;
    }

    public Supplier<JobEntry> getJobEntry() {
        return builder.jobEntry;
    }

    public static class Builder {
        private String jobTranslationKey;
        private String buttonTranslationKey;
        private Skill primarySkill;
        private Skill secondarySkill;
        private String workerSoundName;
        private Supplier<JobEntry> jobEntry;
        private ResourceLocation registryName;
        private Class<?> clazz;

        public Builder setJobTranslationKey(final String key) {
            jobTranslationKey = key;
            return this;
        }

        public Builder setButtonTranslationKey(final String key) {
            buttonTranslationKey = key;
            return this;
        }

        public Builder setPrimarySkill(final Skill skill) {
            primarySkill = skill;
            return this;
        }

        public Builder setSecondarySkill(final Skill skill) {
            secondarySkill = skill;
            return this;
        }

        public Builder setWorkerSoundName(final String name) {
            workerSoundName = name;
            return this;
        }

        public Builder setJobEntry(final Supplier<JobEntry> entry) {
            jobEntry = entry;
            return this;
        }

        public Builder setRegistryName(final ResourceLocation name) {
            registryName = name;
            return this;
        }

        public Builder setClazz(final Class<?> type) {
            clazz = type;
            return this;
        }

        public GuardType createGuardType() {
            return new GuardType(this);
        }
    }
}
