// Stand-in for MineColonies' SimpleModelType.
package com.minecolonies.api.client.render.modeltype;

import net.minecraft.resources.ResourceLocation;

public record SimpleModelType(ResourceLocation getName, int textureCount, CitizenModel maleModel, CitizenModel femaleModel) implements IModelType {
}
