// Stand-in for Minecraft's Monster: walks straight at the nearest living thing that is not itself a
// monster within 16 blocks, a little slower than a citizen runs, and strikes it once a second when
// within reach.
package net.minecraft.world.entity.monster;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Monster extends Mob implements Enemy {
    private static final double CHASE_SPEED = 0.8;
    private int attackCooldown;

    protected Monster(final Level level, final String typeName, final float maxHealth) {
        super(level, typeName, maxHealth);
    }

    protected double chaseSpeed() {
        return CHASE_SPEED;
    }

    protected boolean isPrey(final LivingEntity other) {
        return !(other instanceof Enemy);
    }

    @Override
    protected void serverAiStep() {
        if (m_5448_() == null || !m_5448_().m_6084_() || m_20280_(m_5448_()) > 16 * 16 || !isPrey(m_5448_())) {
            m_6710_(level.m_45976_(LivingEntity.class, m_20191_().m_82400_(16)).stream()
                .filter(other -> other != this && other.m_6084_() && isPrey(other))
                .min(Comparator.comparingDouble(this::m_20280_)).orElse(null));
        }
        final LivingEntity target = m_5448_();
        if (target == null) {
            return;
        }
        m_21391_(target, 30, 30);
        if (--attackCooldown <= 0 && m_20280_(target) < 1.5 * 1.5) {
            target.m_6469_(m_269291_().m_269333_(this), 3.0F);
            attackCooldown = 20;
        } else {
            navigation.m_5624_(target, chaseSpeed());
        }
    }
}
