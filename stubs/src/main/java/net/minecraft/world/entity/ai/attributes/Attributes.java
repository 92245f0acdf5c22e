// Stand-in for Minecraft's Attributes.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** FOLLOW_RANGE */
    public static final Attribute f_22277_ = new Attribute("follow_range", 32.0);

    private Attributes() {
    }
}
