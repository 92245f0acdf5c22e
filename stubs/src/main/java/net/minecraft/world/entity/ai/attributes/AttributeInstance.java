// Stand-in for Minecraft's AttributeInstance.
package net.minecraft.world.entity.ai.attributes;

public final class AttributeInstance {
    private final double value;

    public AttributeInstance(final Attribute attribute) {
        this.value = attribute.defaultValue();
    }

    /** getValue */
    public double m_22135_() {
        // Always the default; modifiers are not modeled.
        return value;
    }
}
