/*
 * Builds the mage guard type entirely through reflection against MineColonies classes and
 * registers it under minecolonies:guardtypes in the minecoloniesmages namespace. When the deferred
 * register fires, createMageGuardType resolves the mage job registry object and wraps it in a lazy
 * supplier. It then fills a GuardType builder with translation keys, the Mana and Focus skills,
 * the JobMage class and an optional research setter, and builds the type. The job lookup prefers
 * the value stored in JobRegistryBridge, so that value must be set before this register fires to
 * be used. Any failure is logged and yields null rather than throwing.
 */
package com.example.minecoloniesmages.registration;

import com.example.minecoloniesmages.job.JobMage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers the mage GuardType in MineColonies' guard type registry,
 * building it through reflection.
 */
public final class ModGuardTypes {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final ResourceLocation REGISTRY_KEY =
        new ResourceLocation("minecolonies", "guardtypes");

    /**
     * Raw types are used because the registry's value type is only known reflectively;
     * register(modEventBus) must be called for MAGE to be populated.
     */
    public static final DeferredRegister GUARD_TYPES =
        DeferredRegister.create(REGISTRY_KEY, "minecoloniesmages");

    public static final RegistryObject MAGE =
        GUARD_TYPES.register("mage", ModGuardTypes::createMageGuardType);

    private ModGuardTypes() {
    }

    public static void register(final IEventBus modEventBus) {
        GUARD_TYPES.register(modEventBus);
    }

    /**
     * Runs as the registry supplier for MAGE. Every reflective step sits in one try, so a missing
     * class, method or enum constant stops the build, logs the error and returns null.
     */
    private static Object createMageGuardType() {
        try {
            final Class<?> modJobsClass =
                Class.forName("com.minecolonies.api.colony.jobs.ModJobs");

            // After the bridge value, only the field name 'mage' is tried directly;
            // findJobRegistryObject then falls back to scanning the jobs list.
            final Object jobRegistryObject = findJobRegistryObject(modJobsClass, "mage");
            if (jobRegistryObject == null) {
                throw new IllegalStateException(
                    "Could not resolve a compatible MineColonies job entry for mage guard type");
            }

            // get is looked up on the runtime class of the found object; if that class has no
            // public no-arg get, the resulting NoSuchMethodException ends the build.
            final Method getMethod = jobRegistryObject.getClass().getMethod("get");
            // Deferred: the builder stores this supplier, and get is invoked only when the
            // supplier is called. Reflection failures are rethrown unchecked because Supplier
            // cannot declare checked exceptions.
            final Supplier<Object> jobEntrySupplier = () -> {
                try {
                    return getMethod.invoke(jobRegistryObject);
                } catch (final Throwable t) {
                    throw new RuntimeException(t);
                }
            };

            final Class<?> builderClass =
                Class.forName("com.minecolonies.api.colony.guardtype.GuardType$Builder");
            final Object builder = builderClass.getConstructor().newInstance();

            final Class<?> skillClass =
                Class.forName("com.minecolonies.api.entity.citizen.Skill");
            final Class<? extends Enum> skillEnumType = skillClass.asSubclass(Enum.class);
            // Enum.valueOf throws if the Skill enum lacks these exact constant names, and the
            // outer catch turns that into a null result.
            final Object manaSkill    = Enum.valueOf(skillEnumType, "Mana");
            final Object focusSkill   = Enum.valueOf(skillEnumType, "Focus");

            builderClass.getMethod("setJobTranslationKey", String.class)
                .invoke(builder, "mage");
            builderClass.getMethod("setButtonTranslationKey", String.class)
                .invoke(builder, "mage");
            builderClass.getMethod("setPrimarySkill", skillClass)
                .invoke(builder, manaSkill);
            builderClass.getMethod("setSecondarySkill", skillClass)
                .invoke(builder, focusSkill);
            builderClass.getMethod("setWorkerSoundName", String.class)
                .invoke(builder, "mage");
            builderClass.getMethod("setJobEntry", Supplier.class)
                .invoke(builder, jobEntrySupplier);

            builderClass.getMethod("setRegistryName", ResourceLocation.class)
                .invoke(builder, new ResourceLocation("minecoloniesmages", "mage"));
            // setClazz ties the guard type to JobMage, the local job class, rather than to a
            // MineColonies job class.
            builderClass.getMethod("setClazz", Class.class)
                .invoke(builder, JobMage.class);

            // Runs before createGuardType so that any research setter it finds affects the built
            // type; its own failures never abort the build.
            trySetMageResearchRequirement(builderClass, builder);

            final Object mageGuardType = builderClass.getMethod("createGuardType").invoke(builder);

            LOGGER.info("Registered custom mage GuardType with JobMage runtime class");
            return mageGuardType;
        } catch (final Throwable throwable) {
            LOGGER.error("Failed to create mage guard type", throwable);
            return null;
        }
    }

    /**
     * Resolves the job registry object in three stages and returns the first non-null hit: the
     * bridge value, then static fields of ModJobs named by fieldNames, then a scan of its static
     * jobs list. Returns null when none matches.
     */
    private static Object findJobRegistryObject(final Class<?> modJobsClass, final String... fieldNames) {
        final Object bridgeValue = JobRegistryBridge.getMageJobRegistryObject();
        if (bridgeValue != null) {
            return bridgeValue;
        }

        for (final String fieldName : fieldNames) {
            try {
                final Field field = modJobsClass.getDeclaredField(fieldName);
                // setAccessible lets private fields be read; field.get(null) works only for static
                // fields, and a failure on one name moves on to the next.
                field.setAccessible(true);
                final Object value = field.get(null);
                if (value != null) {
                    return value;
                }
            } catch (final Throwable ignored) {
                // continue to next candidate
            }
        }

        // Final fallback: scan the ModJobs jobs list for an entry whose id contains ":mage".
        try {
            final Field field = modJobsClass.getDeclaredField("jobs");
            field.setAccessible(true);
            final Object allJobs = field.get(null);
            // Any value other than a List, null included, skips the scan.
            if (allJobs instanceof List<?> jobs) {
                for (final Object job : jobs) {
                    if (job == null) {
                        continue;
                    }
                    try {
                        final Method getId = job.getClass().getMethod("getId");
                        final Object jobId = getId.invoke(job);
                        // Matching is a lowercase substring test on the id's string form, so
                        // 'minecoloniesmages:mage' matches, as would any id whose path starts with
                        // 'mage'; the first match in list order wins.
                        if (jobId != null && jobId.toString().toLowerCase().contains(":mage")) {
                            return job;
                        }
                    } catch (final Throwable ignored) {
                        // fallthrough
                    }
                    // This second test on the same entry is reached when getId is missing, throws
                    // or does not match: the entry's get() value is asked for getRegistryName,
                    // which is tested the same way.
                    try {
                        final Method get = job.getClass().getMethod("get");
                        final Object value = get.invoke(job);
                        if (value == null) {
                            continue;
                        }
                        final Method getRegistryName = value.getClass().getMethod("getRegistryName");
                        final Object registryName = getRegistryName.invoke(value);
                        if (registryName != null && registryName.toString().toLowerCase().contains(":mage")) {
                            return job;
                        }
                    } catch (final Throwable ignored) {
                        // fallthrough
                    }
                }
            }
        } catch (final Throwable ignored) {
            // fallthrough
        }
        return null;
    }

    /**
     * Attempt to set a research requirement on the GuardType builder.
     *
     * Several method names are tried, each with a String and then a boolean
     * argument; the first one found is used.
     */
    private static void trySetMageResearchRequirement(final Class<?> builderClass,
                                                      final Object builder) {
        // The tried order is setMageResearchRequired(String), setMageResearchRequired(boolean),
        // setResearchRequired(String) and so on; an invoke that throws moves on to the next
        // candidate instead of ending the loop.
        try {
            // Try String setters first
            final String[] possibleMethodNames = {
                "setMageResearchRequired",
                "setResearchRequired",
                "setResearchKey",
                "setRequiresResearch"
            };

            for (final String methodName : possibleMethodNames) {
                try {
                    final Method method = findMethod(builderClass, methodName, String.class);
                    if (method != null) {
                        // The String form receives the research id combat_mage_troops, while the
                        // boolean form below only receives true.
                        method.invoke(builder, "combat_mage_troops");
                        LOGGER.info("Mage GuardType research requirement set via {}", methodName);
                        return;
                    }
                } catch (final Throwable ignored) {
                    // try next
                }
                // Also try boolean variant
                try {
                    final Method method = findMethod(builderClass, methodName, boolean.class);
                    if (method != null) {
                        method.invoke(builder, true);
                        LOGGER.info("Mage GuardType research requirement set via {} (boolean)", methodName);
                        return;
                    }
                } catch (final Throwable ignored) {
                    // try next
                }
            }

            // No setter found; log but don't fail.
            LOGGER.debug("No research requirement setter found on GuardType Builder (non-critical)");
        } catch (final Throwable t) {
            LOGGER.debug("Failed to set mage research requirement: {}", t.getMessage());
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included, and needs exact parameter
     * types, so a setter taking Boolean instead of boolean would be missed; null signals that
     * nothing was found.
     */
    private static Method findMethod(final Class<?> clazz, final String methodName,
                                     final Class<?>... paramTypes) {
        try {
            return clazz.getMethod(methodName, paramTypes);
        } catch (final Throwable ignored) {
            return null;
        }
    }

}
