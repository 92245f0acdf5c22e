/*
 * Hooks into MineColonies' local research tree so that
 * MageMilitaryIntegrationHandler.onResearchStateChanged is called after a research finishes or a
 * reset attempt ends, with the tree's colony and TRUE for a finish or FALSE for a reset.
 */
package com.example.minecoloniesmages.mixin;

import com.example.minecoloniesmages.event.MageMilitaryIntegrationHandler;

import java.lang.reflect.Field;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.minecolonies.core.research.LocalResearchTree", remap = false)
public abstract class ResearchManagerMixin
{
    private static final Logger LOGGER = LogManager.getLogger();

    @Inject(method = "finishResearch(Lnet/minecraft/resources/ResourceLocation;)V", at = @At("TAIL"), remap = false)
    private void onFinishResearch(final ResourceLocation researchId, final CallbackInfo ci)
    {
        LOGGER.info("MineColonies research finish hook fired for {}", researchId);
        MageMilitaryIntegrationHandler.onResearchStateChanged(resolveColony(), Boolean.TRUE);
    }

    @Inject(method = "attemptResetResearch(Lnet/minecraft/world/entity/player/Player;Lcom/minecolonies/api/colony/IColony;Lcom/minecolonies/api/research/ILocalResearch;)V", at = @At("TAIL"), remap = false)
    private void onResetResearch(@Coerce final Object player, @Coerce final Object colony, @Coerce final Object research, final CallbackInfo ci)
    {
        LOGGER.info("MineColonies research reset hook fired");
        MageMilitaryIntegrationHandler.onResearchStateChanged(resolveColony(), Boolean.FALSE);
    }

    /**
     * Reads the tree's colony field by reflection; getDeclaredField sees only fields declared on
     * the runtime class itself, and any failure returns null, which is passed to the handler
     * unchanged.
     */
    private Object resolveColony()
    {
        try
        {
            final Field colonyField = this.getClass().getDeclaredField("colony");
            colonyField.setAccessible(true);
            return colonyField.get(this);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }
}
