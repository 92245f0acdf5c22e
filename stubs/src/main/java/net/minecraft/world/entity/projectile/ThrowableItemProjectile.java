// Stand-in for Minecraft's ThrowableItemProjectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Projectile {
    private final ItemStack item;

    protected ThrowableItemProjectile(final Level level, final String typeName, final Entity owner, final ItemStack item) {
        super(level, typeName, owner);
        this.item = item;
    }

    /** getItem */
    public ItemStack m_7846_() {
        return item;
    }
}
