package com.example.minecoloniesmages.registration;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds the mage model type id; constants only, never instantiated.
 */
public final class MageModelTypes {

    /** Model type ID of the mage. */
    public static final ResourceLocation MAGE_ID =
        new ResourceLocation("minecoloniesmages", "mage");

    private MageModelTypes() {
    }
}
