/*
 * On its first call, it writes to the log the declared fields and methods of six fixed
 * MineColonies classes. A volatile flag turns every later call into a no-op. Fields and methods
 * are sorted by name, each line shows modifiers, type and name, and a class that fails to load or
 * inspect produces one warning without stopping the rest.
 */
package com.example.minecoloniesmages.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs the declared fields and methods of selected MineColonies classes via reflection,
 * once per run.
 */
public final class MinecoloniesIntrospectionLogger {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * volatile makes the flag set by one thread visible to calls from other threads.
     */
    private static volatile boolean dumped = false;

    private MinecoloniesIntrospectionLogger() {
    }

    public static void dumpOnce() {
        if (dumped) {
            return;
        }
        // The flag is set before any class is inspected and is never reset, so a run with failures
        // is not retried.
        dumped = true;

        dumpClass("com.minecolonies.api.colony.jobs.ModJobs");
        dumpClass("com.minecolonies.apiimp.initializer.ModJobsInitializer");
        dumpClass("com.minecolonies.api.colony.guardtype.GuardType$Builder");
        dumpClass("com.minecolonies.core.colony.buildings.modules.GuardBuildingModule");
        dumpClass("com.minecolonies.core.colony.jobs.JobDruid");
        dumpClass("com.minecolonies.core.colony.jobs.AbstractJobGuard");
    }

    private static void dumpClass(final String className) {
        try {
            Class<?> clazz = Class.forName(className);
            LOGGER.info("[MAGES-INTROSPECT] Class: {}", className);

            Field[] fields = clazz.getDeclaredFields();
            // Sorting by name keeps the log order stable between runs, since reflection returns
            // members in no fixed order.
            Arrays.sort(fields, Comparator.comparing(Field::getName));
            for (Field field : fields) {
                final String mods = Modifier.toString(field.getModifiers());
                LOGGER.info("[MAGES-INTROSPECT]   FIELD {} {} {}",
                        mods, field.getType().getSimpleName(), field.getName());
            }

            Method[] methods = clazz.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                final String mods = Modifier.toString(method.getModifiers());
                // Parameter types are joined with ", "; a method with no parameters reduces to an
                // empty Optional and prints as name().
                final String params = Arrays.stream(method.getParameterTypes())
                        .map(Class::getSimpleName)
                        .reduce((a, b) -> a + ", " + b)
                        .orElse("");
                LOGGER.info("[MAGES-INTROSPECT]   METHOD {} {} {}({})",
                        mods, method.getReturnType().getSimpleName(), method.getName(), params);
            }
        } catch (final Throwable t) {
            // Throwable also catches ClassNotFoundException and linkage errors, for example when
            // MineColonies is not loaded; only the message is logged, not the stack trace.
            LOGGER.warn("[MAGES-INTROSPECT] Failed to inspect {}: {}", className, t.getMessage());
        }
    }
}
