// Stand-in for MineColonies' IModelType.
package com.minecolonies.api.client.render.modeltype;

import net.minecraft.resources.ResourceLocation;

public interface IModelType {
    ResourceLocation getName();
}
