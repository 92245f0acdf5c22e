// Stand-in for MineColonies' ranged guard combat AI: picks the nearest attackable target, attacks it
// in range and otherwise moves into position, through the overridable steps below.
package com.minecolonies.core.entity.ai.workers.guard;

import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickRateStateMachine;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.PathfindingUtils;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;

public class RangerCombatAI {
    private static final int REPATH_TICKS = 10;
    private static final int ARROW_COOLDOWN_TICKS = 30;
    protected final EntityCitizen user;
    protected final AbstractEntityAIGuard<?, ?> parentAI;
    protected LivingEntity target;
    private int moveTimer;
    private int attackTimer;

    public RangerCombatAI(final EntityCitizen owner, final ITickRateStateMachine stateMachine, final AbstractEntityAIGuard<?, ?> parentAI) {
        this.user = owner;
        this.parentAI = parentAI;
        stateMachine.addTransition(this::fight);
    }

    /** True while there is a target to fight. */
    private boolean fight() {
        if (target != null && (!target.m_6084_() || !isWithinPersecutionDistance(target) || !isAttackableTarget(target))) {
            target = null;
        }
        if (target == null) {
            target = user.m_9236_().m_45976_(LivingEntity.class, user.m_20191_().m_82400_(getAttackDistance())).stream()
                .filter(entity -> entity != user && !skipSearch(entity) && isAttackableTarget(entity) && isWithinPersecutionDistance(entity))
                .min(Comparator.comparingDouble(user::m_20280_)).orElse(null);
        }
        user.m_6710_(target);
        if (target == null) {
            return false;
        }
        if (isInAttackDistance(target) && canAttack()) {
            doAttack(target);
        } else if (--moveTimer <= 0) {
            moveInAttackPosition(target);
            moveTimer = REPATH_TICKS;
        }
        return true;
    }

    public boolean canAttack() {
        return --attackTimer <= 0;
    }

    /**
     * This stub deals a fixed 4 points of mob-attack damage straight to the target, while
     * MineColonies' ranger shoots arrows.
     */
    protected void doAttack(final LivingEntity target) {
        target.m_6469_(user.m_269291_().m_269333_(user), 4.0F);
        attackTimer = ARROW_COOLDOWN_TICKS;
    }

    protected boolean isInAttackDistance(final LivingEntity target) {
        return user.m_20270_(target) <= getAttackDistance();
    }

    protected double getAttackDistance() {
        return 20;
    }

    protected PathResult moveInAttackPosition(final LivingEntity target) {
        return user.getNavigation().setPathJob(new PathJobMoveToLocation(user.m_9236_(), PathfindingUtils.prepareStart(user), target.m_20183_(), 200, user),
            null, 1.0, true);
    }

    protected boolean isAttackableTarget(final LivingEntity entity) {
        return AbstractEntityAIGuard.isAttackableTarget(user, entity);
    }

    protected boolean isWithinPersecutionDistance(final LivingEntity target) {
        return parentAI.isWithinPersecutionDistance(target.m_20183_(), getAttackDistance());
    }

    protected boolean skipSearch(final LivingEntity entity) {
        return false;
    }
}
