// Stand-in for Minecraft's DamageSource: a type name and the entity that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity causingEntity) {
    /** getEntity */
    public Entity m_7639_() {
        return causingEntity;
    }
}
