/*
 * Adds a "mage" job to the MineColonies job registry by running extra code at the end of
 * ModJobsInitializer's static initializer. It first finds an existing JobEntry to serve as a
 * template, trying the ModJobs.archer registry object, then the ModJobs.jobs list, then static
 * lambda methods of the initializer, and it ranks archer or ranger ids above knight. From that
 * template it takes the job view supplier and builds a new JobEntry with JobMage::new as the job
 * producer and minecolonies:mage as the id. It registers that entry through the initializer's own
 * private register method and deferred register, and hands the result to JobRegistryBridge. Every
 * step uses reflection, and failures are logged and become null or an early return instead of
 * being thrown.
 */
package com.example.minecoloniesmages.mixin;

import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.registration.JobRegistryBridge;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.IJob;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.minecolonies.apiimp.initializer.ModJobsInitializer")
public abstract class ModJobsInitializerMixin
{
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Runs at TAIL, after the initializer's static fields have been assigned, so DEFERRED_REGISTER
     * already holds the register used for the existing jobs.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"), remap = false)
    private static void injectMageJob(final CallbackInfo ci)
    {
        // Everything is caught because an exception escaping a static initializer would fail
        // ModJobsInitializer's class initialization with ExceptionInInitializerError; a failure
        // here only loses the mage job.
        try
        {
            // The entry is built once, before registration, so the supplier passed below returns
            // the same prebuilt instance on every call.
            final Object mageJobEntry = createMageJobEntry();
            if (mageJobEntry == null)
            {
                LOGGER.error("[MAGES-MIXIN] Skipping ModJobs.mage registration because mage JobEntry could not be created");
                return;
            }

            final Class<?> initializerClass = Class.forName("com.minecolonies.apiimp.initializer.ModJobsInitializer");

            final Field deferredRegisterField = initializerClass.getDeclaredField("DEFERRED_REGISTER");
            deferredRegisterField.setAccessible(true);
            final DeferredRegister<?> deferredRegister = (DeferredRegister<?>) deferredRegisterField.get(null);

            // Looks up register(DeferredRegister, String, Supplier) by its exact parameter types;
            // if the signature differs, NoSuchMethodException reaches the catch below and nothing
            // is registered.
            final Method registerMethod = initializerClass.getDeclaredMethod(
                "register",
                DeferredRegister.class,
                String.class,
                Supplier.class
            );
            registerMethod.setAccessible(true);

            // The static method is invoked with a null receiver; its result is cast to
            // RegistryObject, and any other type throws ClassCastException into the catch.
            @SuppressWarnings("unchecked")
            final RegistryObject<?> mageRegistryObject = (RegistryObject<?>) registerMethod.invoke(
                null,
                deferredRegister,
                "mage",
                (Supplier<Object>) () -> mageJobEntry
            );

            // This is reached only after registration succeeded, so the bridge never receives a
            // registry object from a failed attempt.
            JobRegistryBridge.setMageJobRegistryObject(mageRegistryObject);
            LOGGER.info("[MAGES-MIXIN] Registered ModJobs.mage with JobMage producer");
        }
        catch (Throwable t)
        {
            LOGGER.error("[MAGES-MIXIN] Failed to register ModJobs.mage", t);
        }
    }

    /**
     * Returns a new JobEntry, or null after logging if no template, no view supplier or no
     * matching constructor is found.
     */
    private static Object createMageJobEntry()
    {
        try
        {
            final Object templateJobEntry = resolveTemplateJobEntry();
            if (templateJobEntry == null)
            {
                throw new IllegalStateException("Unable to resolve any template JobEntry for mage registration");
            }

            // Reuse the job view producer of an existing entry (for example archer) while using JobMage as the job.
            final Object jobViewProducer = extractSupplierLikeValue(templateJobEntry);
            if (jobViewProducer == null)
            {
                throw new IllegalStateException("Unable to resolve template job view producer");
            }

            final Class<?> jobEntryClass = Class.forName("com.minecolonies.api.colony.jobs.registry.JobEntry");
            // The JobEntry constructor is selected by (Function, Supplier, ResourceLocation), and
            // setAccessible lets it be called even if it is not public.
            final Constructor<?> ctor = jobEntryClass.getDeclaredConstructor(Function.class, Supplier.class, ResourceLocation.class);
            ctor.setAccessible(true);

            // The explicit Function type gives the constructor reference a target, so it can be
            // passed as the first constructor argument and called with each citizen's data.
            final Function<ICitizenData, IJob<?>> mageProducer = JobMage::new;
            // The path mage matches the name that injectMageJob passes to register.
            return ctor.newInstance(mageProducer, jobViewProducer, new ResourceLocation("minecolonies", "mage"));
        }
        catch (Throwable t)
        {
            LOGGER.error("[MAGES-MIXIN] Failed to create mage JobEntry", t);
            return null;
        }
    }

    /**
     * Tries three sources in order and returns the first non-null result; null means none produced
     * an entry, which createMageJobEntry turns into an IllegalStateException.
     */
    private static Object resolveTemplateJobEntry()
    {
        final Object fromArcher = tryResolveFromModJobsRegistryObject("archer");
        if (fromArcher != null)
        {
            return fromArcher;
        }

        final Object fromJobsList = tryResolveFromJobsList();
        if (fromJobsList != null)
        {
            return fromJobsList;
        }

        return tryResolveFromInitializerStaticLambdas();
    }

    /**
     * Reads a static ModJobs field by name, for example archer, and unwraps it; a missing field,
     * an unset value or any reflective error yields null.
     */
    private static Object tryResolveFromModJobsRegistryObject(final String fieldName)
    {
        try
        {
            final Class<?> modJobsClass = Class.forName("com.minecolonies.api.colony.jobs.ModJobs");
            final Field field = modJobsClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            final Object registryObject = field.get(null);
            return tryGetRegistryObjectValue(registryObject);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Returns the highest-scoring entry from ModJobs.jobs when that score is positive, otherwise
     * the first non-null entry, or null if the field is missing, is not a List or holds nothing
     * usable.
     */
    private static Object tryResolveFromJobsList()
    {
        try
        {
            final Class<?> modJobsClass = Class.forName("com.minecolonies.api.colony.jobs.ModJobs");
            final Field jobsField = modJobsClass.getDeclaredField("jobs");
            jobsField.setAccessible(true);
            final Object jobsObj = jobsField.get(null);
            if (!(jobsObj instanceof List<?> jobs))
            {
                return null;
            }

            // fallback keeps the first non-null value; best and bestScore track the top score, and
            // the strict comparison keeps the earlier entry on ties.
            Object fallback = null;
            Object best = null;
            int bestScore = Integer.MIN_VALUE;
            for (final Object entry : jobs)
            {
                final Object value = tryGetRegistryObjectValue(entry);
                if (value != null && fallback == null)
                {
                    fallback = value;
                }

                final int score = scoreTemplatePreference(value);
                if (score > bestScore)
                {
                    bestScore = score;
                    best = value;
                }
            }

            // Example: entries scoring builder 0, knight 50, archer 100 return archer; if every
            // entry scores 0, best is ignored and the first non-null entry is returned.
            if (best != null && bestScore > 0)
            {
                return best;
            }
            return fallback;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Last resort: calls each static no-argument method of ModJobsInitializer that returns a
     * JobEntry type and whose name starts with lambda$static$, then chooses among the results by
     * the same scoring rule as tryResolveFromJobsList.
     */
    private static Object tryResolveFromInitializerStaticLambdas()
    {
        try
        {
            final Class<?> initializerClass = Class.forName("com.minecolonies.apiimp.initializer.ModJobsInitializer");
            final Class<?> jobEntryClass = Class.forName("com.minecolonies.api.colony.jobs.registry.JobEntry");
            Object fallback = null;
            Object best = null;
            int bestScore = Integer.MIN_VALUE;

            for (final Method method : initializerClass.getDeclaredMethods())
            {
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0)
                {
                    continue;
                }
                if (!jobEntryClass.isAssignableFrom(method.getReturnType()))
                {
                    continue;
                }
                if (!method.getName().startsWith("lambda$static$"))
                {
                    continue;
                }

                method.setAccessible(true);
                // An exception from any one of these calls ends the whole scan with null, even if
                // an earlier call had already produced a usable value.
                final Object value = method.invoke(null);
                if (value != null && fallback == null)
                {
                    fallback = value;
                }

                final int score = scoreTemplatePreference(value);
                if (score > bestScore)
                {
                    bestScore = score;
                    best = value;
                }
            }

            if (best != null && bestScore > 0)
            {
                return best;
            }
            return fallback;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Ids containing :archer or :ranger score 100, :knight 50, and anything else or a missing name
     * 0; null entries and lookup errors score Integer.MIN_VALUE, which never beats the starting
     * bestScore, so they never become best.
     */
    private static int scoreTemplatePreference(final Object jobEntry)
    {
        if (jobEntry == null)
        {
            return Integer.MIN_VALUE;
        }

        try
        {
            final Object registryName = extractRegistryName(jobEntry);
            if (registryName == null)
            {
                return 0;
            }

            // Lowercasing with Locale.ROOT makes the match independent of the default locale, so
            // MINECOLONIES:Archer also scores 100.
            final String id = registryName.toString().toLowerCase(Locale.ROOT);
            if (id.contains(":archer") || id.contains(":ranger"))
            {
                return 100;
            }
            if (id.contains(":knight"))
            {
                return 50;
            }
            return 0;
        }
        catch (Throwable ignored)
        {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones, and throws
     * NoSuchMethodException when none matches.
     */
    private static Object invokeNoArg(final Object target, final String methodName) throws Exception
    {
        final Method method = target.getClass().getMethod(methodName);
        return method.invoke(target);
    }

    /**
     * Returns any object whose class name contains JobEntry unchanged; otherwise tries get(), and
     * if that yields null, the isPresent() result decides whether get() is tried once more.
     */
    private static Object tryGetRegistryObjectValue(final Object registryObject)
    {
        if (registryObject == null)
        {
            return null;
        }
        if (registryObject.getClass().getName().contains("JobEntry"))
        {
            return registryObject;
        }

        Object value = invokeNoArgIfExists(registryObject, "get");
        if (value != null)
        {
            return value;
        }

        try
        {
            final Method isPresentMethod = registryObject.getClass().getMethod("isPresent");
            final Object present = isPresentMethod.invoke(registryObject);
            // Only an explicit Boolean false stops here; any other result falls through to the
            // second get().
            if (present instanceof Boolean b && !b)
            {
                return null;
            }
        }
        catch (NoSuchMethodException ignored)
        {
            // No isPresent(); fall through to get().
        }
        catch (Throwable ignored)
        {
            // Any other failure of isPresent() is treated as having no value.
            return null;
        }

        return invokeNoArgIfExists(registryObject, "get");
    }

    /**
     * Prefers a public getRegistryName(); if it is absent or returns null, returns the first
     * non-null instance ResourceLocation field, searching only the entry's own class because
     * getDeclaredFields skips superclasses.
     */
    private static Object extractRegistryName(final Object jobEntry)
    {
        final Object byMethod = invokeNoArgIfExists(jobEntry, "getRegistryName");
        if (byMethod != null)
        {
            return byMethod;
        }

        try
        {
            for (final Field field : jobEntry.getClass().getDeclaredFields())
            {
                if (Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }
                if (!ResourceLocation.class.isAssignableFrom(field.getType()))
                {
                    continue;
                }

                field.setAccessible(true);
                final Object value = field.get(jobEntry);
                if (value != null)
                {
                    return value;
                }
            }
        }
        catch (Throwable ignored)
        {
            return null;
        }

        return null;
    }

    /**
     * Every failure is swallowed, so null can mean a missing method, an exception inside the
     * method or a genuine null result.
     */
    private static Object invokeNoArgIfExists(final Object target, final String methodName)
    {
        try
        {
            return invokeNoArg(target, methodName);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Looks in three passes: public no-argument methods returning a Supplier type, then such
     * non-static methods declared on the class, then Supplier-typed instance fields. The first
     * match in a pass wins, and because getMethods and getDeclaredMethods return methods in no
     * particular order, the chosen method can differ if several qualify.
     */
    private static Object extractSupplierLikeValue(final Object jobEntry) throws Exception
    {
        final Method[] methods = jobEntry.getClass().getMethods();
        for (final Method method : methods)
        {
            if (method.getParameterCount() == 0 && Supplier.class.isAssignableFrom(method.getReturnType()))
            {
                return method.invoke(jobEntry);
            }
        }

        final Method[] declaredMethods = jobEntry.getClass().getDeclaredMethods();
        for (final Method method : declaredMethods)
        {
            if (method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())
                && Supplier.class.isAssignableFrom(method.getReturnType()))
            {
                method.setAccessible(true);
                return method.invoke(jobEntry);
            }
        }

        final Field[] declaredFields = jobEntry.getClass().getDeclaredFields();
        final List<Field> supplierFields = new ArrayList<>();
        for (final Field field : declaredFields)
        {
            if (!Modifier.isStatic(field.getModifiers()) && Supplier.class.isAssignableFrom(field.getType()))
            {
                field.setAccessible(true);
                supplierFields.add(field);
            }
        }

        // Null makes createMageJobEntry throw its view producer IllegalStateException.
        if (supplierFields.isEmpty())
        {
            return null;
        }

        return chooseFieldValue(supplierFields, jobEntry, "view");
    }

    /**
     * Returns the value of the first field whose name contains the hint, ignoring case, or of the
     * first field if none matches; fields must be non-empty, which extractSupplierLikeValue
     * checks. Example: fields producer and viewProducer with hint view select viewProducer.
     */
    private static Object chooseFieldValue(final List<Field> fields, final Object instance, final String preferredNameHint) throws IllegalAccessException
    {
        Field preferred = null;
        final String hint = preferredNameHint.toLowerCase(Locale.ROOT);
        for (final Field field : fields)
        {
            if (field.getName().toLowerCase(Locale.ROOT).contains(hint))
            {
                preferred = field;
                break;
            }
        }

        final Field selected = preferred != null ? preferred : fields.get(0);
        return selected.get(instance);
    }
}
