// Stand-in for Forge's ProjectileImpactEvent.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;

public class ProjectileImpactEvent extends EntityEvent {
    /**
     * Carries no hit result, unlike Forge's.
     */
    public ProjectileImpactEvent(final Projectile projectile) {
        super(projectile);
    }

    public Projectile getProjectile() {
        return (Projectile) getEntity();
    }
}
