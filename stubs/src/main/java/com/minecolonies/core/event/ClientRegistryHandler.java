// Stand-in for MineColonies' client registry handler: the druid model layers it defines.
package com.minecolonies.core.event;

import java.util.Set;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

public final class ClientRegistryHandler {
    public static final ModelLayerLocation MALE_DRUID = new ModelLayerLocation(new ResourceLocation("minecolonies", "male_druid"), "main");
    public static final ModelLayerLocation FEMALE_DRUID = new ModelLayerLocation(new ResourceLocation("minecolonies", "female_druid"), "main");
    public static final Set<ModelLayerLocation> LAYERS = Set.of(MALE_DRUID, FEMALE_DRUID);

    private ClientRegistryHandler() {
    }
}
