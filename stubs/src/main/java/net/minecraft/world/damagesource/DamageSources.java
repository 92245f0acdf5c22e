// Stand-in for Minecraft's DamageSources factory.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public final class DamageSources {
    /** magic */
    public DamageSource m_269425_() {
        // This stub has no direct-source entity; Minecraft's DamageSource keeps one.
        return new DamageSource("magic", null);
    }

    /** indirectMagic: magic caused by an entity */
    public DamageSource m_269104_(final Entity source, final Entity cause) {
        return new DamageSource("indirectMagic", cause);
    }

    /** mobAttack */
    public DamageSource m_269333_(final Entity attacker) {
        return new DamageSource("mob", attacker);
    }
}
