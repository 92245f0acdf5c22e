// Stand-in for MineColonies' model type registry.
package com.minecolonies.api.client.render.modeltype.registry;

import com.minecolonies.api.client.render.modeltype.IModelType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class IModelTypeRegistry {
    private static final IModelTypeRegistry INSTANCE = new IModelTypeRegistry();
    public final Map<ResourceLocation, IModelType> modelTypes = new LinkedHashMap<>();

    public static IModelTypeRegistry getInstance() {
        return INSTANCE;
    }

    public IModelTypeRegistry register(final IModelType type) {
        modelTypes.put(type.getName(), type);
        return this;
    }
}
