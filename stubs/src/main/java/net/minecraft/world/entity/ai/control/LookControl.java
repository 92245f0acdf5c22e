// Stand-in for Minecraft's LookControl: turns the mob toward the point at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public record LookControl(Mob mob) {
    /** setLookAt */
    public void m_24960_(final Entity target, final float maxYaw, final float maxPitch) {
        mob.m_21391_(target, maxYaw, maxPitch);
    }
}
