// Stand-in for Iron's Spellbooks' summoned vex: fights the monsters near its summoner.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SummonedVex extends Monster {
    private final LivingEntity summoner;

    public SummonedVex(final Level level, final LivingEntity summoner) {
        super(level, "summoned_vex", 14.0F);
        this.summoner = summoner;
    }

    public LivingEntity getSummoner() {
        return summoner;
    }

    @Override
    protected boolean isPrey(final LivingEntity other) {
        return other instanceof Enemy && !(other instanceof SummonedVex);
    }
}
