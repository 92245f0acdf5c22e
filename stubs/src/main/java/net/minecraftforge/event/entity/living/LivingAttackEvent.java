// Stand-in for Forge's LivingAttackEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingAttackEvent extends LivingEvent {
    private final DamageSource source;

    public LivingAttackEvent(final LivingEntity entity, final DamageSource source, final float amount) {
        super(entity);
        // Drops amount, which Forge exposes via getAmount.
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }
}
