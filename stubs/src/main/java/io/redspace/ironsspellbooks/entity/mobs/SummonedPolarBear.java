// Stand-in for Iron's Spellbooks' summoned polar bear: summoned at once, it fights as the summoned vex does.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Iron's summoned bear extends PolarBear, not SummonedVex.
 */
public class SummonedPolarBear extends SummonedVex {
    public SummonedPolarBear(final Level level, final LivingEntity summoner) {
        super(level, "summoned_polar_bear", 30.0F, summoner);
    }
}
