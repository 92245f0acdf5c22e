// Stand-in for Iron's Spellbooks' summoned vex: fights its summoner's target, else the nearest monster.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SummonedVex extends Monster {
    private final LivingEntity summoner;

    public SummonedVex(final Level level, final LivingEntity summoner) {
        this(level, "summoned_vex", 14.0F, summoner);
    }

    protected SummonedVex(final Level level, final String typeName, final float maxHealth, final LivingEntity summoner) {
        super(level, typeName, maxHealth);
        this.summoner = summoner;
    }

    /** isAlliedTo: a summon stands with its summoner. */
    @Override
    public boolean m_7307_(final Entity other) {
        // Iron's summons also ally with their summoner's other summons.
        return other == summoner;
    }

    /** A vex flies at its target faster than a citizen runs. */
    @Override
    protected double chaseSpeed() {
        return 1.2;
    }

    @Override
    protected boolean isPrey(final LivingEntity other) {
        return other instanceof Enemy && !(other instanceof SummonedVex);
    }

    @Override
    protected void serverAiStep() {
        if (summoner instanceof Mob mob && mob.m_5448_() != null && mob.m_5448_() != this && mob.m_5448_().m_6084_()) {
            m_6710_(mob.m_5448_());
        }
        super.serverAiStep();
    }
}
