// Stand-in for Minecraft's ModelPart: the baked geometry of a model layer (nothing renders it).
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {
}
