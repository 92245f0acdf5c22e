/*
 * Registers a mage citizen model type in MineColonies' model registry on the client, reusing
 * MineColonies' male and female druid models. It listens on the mod bus for the layer-adding
 * event, which supplies the entity model set those models are built from.
 */
package com.example.minecoloniesmages.client;

import com.example.minecoloniesmages.registration.MageModelTypes;
import com.minecolonies.api.client.render.modeltype.IModelType;
import com.minecolonies.api.client.render.modeltype.SimpleModelType;
import com.minecolonies.api.client.render.modeltype.registry.IModelTypeRegistry;
import com.minecolonies.core.client.model.FemaleDruidModel;
import com.minecolonies.core.client.model.MaleDruidModel;
import com.minecolonies.core.event.ClientRegistryHandler;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "minecoloniesmages", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MageModelTypeClient {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Stops a second registration of the same model type if the layer event fires again. It is set
     * only after the register call returns.
     */
    private static boolean registered;

    private MageModelTypeClient() {
    }

    @SubscribeEvent
    public static void onAddLayers(final EntityRenderersEvent.AddLayers event) {
        if (registered) {
            return;
        }

        final ModelPart malePart = event.getEntityModels().m_171103_(ClientRegistryHandler.MALE_DRUID);
        final ModelPart femalePart = event.getEntityModels().m_171103_(ClientRegistryHandler.FEMALE_DRUID);
        // The male and female druid models are built from the parts fetched just above, so the
        // druid layers must already be registered when this event runs.
        final IModelType mageType = new SimpleModelType(
            MageModelTypes.MAGE_ID,
            1,
            new MaleDruidModel(malePart),
            new FemaleDruidModel(femalePart));

        IModelTypeRegistry.getInstance().register(mageType);
        registered = true;
        LOGGER.info("Registered mage citizen model type {}", MageModelTypes.MAGE_ID);
    }
}
