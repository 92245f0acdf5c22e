// Stand-in for Minecraft's PathNavigation: straight-line walking toward a point, a step per tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
    /** Blocks walked per tick at speed 1.0. */
    private static final double BLOCKS_PER_TICK = 0.2;
    protected final Mob mob;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speed;
    private boolean moving;

    public PathNavigation(final Mob mob) {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(final double x, final double y, final double z, final double speed) {
        targetX = x;
        targetY = y;
        targetZ = z;
        this.speed = speed;
        moving = true;
        // Always true, where Minecraft returns false when no path can be found.
        return true;
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(final Entity target, final double speed) {
        return m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
    }

    /** isDone */
    public boolean m_26571_() {
        return !moving;
    }

    public void tick() {
        if (!moving) {
            return;
        }
        final double dx = targetX - mob.m_20185_();
        final double dy = targetY - mob.m_20186_();
        final double dz = targetZ - mob.m_20189_();
        final double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Slowness halves the step by name, where Minecraft applies it through the movement speed
        // attribute.
        final double step = BLOCKS_PER_TICK * speed * (mob.hasEffect("slowness") ? 0.5 : 1.0);
        if (distance <= step) {
            mob.m_6034_(targetX, targetY, targetZ);
            moving = false;
            return;
        }
        mob.m_6034_(mob.m_20185_() + dx / distance * step, mob.m_20186_() + dy / distance * step, mob.m_20189_() + dz / distance * step);
    }
}
