// Stand-in for Minecraft's EntityModelSet: bakes a part for each registered layer.
package net.minecraft.client.model.geom;

import java.util.Set;

public record EntityModelSet(Set<ModelLayerLocation> layers) {
    /** bakeLayer */
    public ModelPart m_171103_(final ModelLayerLocation layer) {
        if (!layers.contains(layer)) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return new ModelPart(layer);
    }
}
