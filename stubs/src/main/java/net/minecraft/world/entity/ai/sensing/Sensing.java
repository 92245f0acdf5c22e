// Stand-in for Minecraft's Sensing.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public record Sensing(Mob mob) {
    /** hasLineOfSight */
    public boolean m_148306_(final Entity target) {
        // No per-tick cache, unlike Minecraft.
        return mob.m_142582_(target);
    }
}
