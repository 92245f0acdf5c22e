/*
 * Holds one volatile reference that ModGuardTypes checks first when resolving the mage job entry;
 * it is null until set.
 */
package com.example.minecoloniesmages.registration;

public final class JobRegistryBridge {
    private static volatile Object MAGE_JOB_REGISTRY_OBJECT;

    private JobRegistryBridge() {
    }

    public static void setMageJobRegistryObject(final Object value) {
        MAGE_JOB_REGISTRY_OBJECT = value;
    }

    public static Object getMageJobRegistryObject() {
        return MAGE_JOB_REGISTRY_OBJECT;
    }
}
