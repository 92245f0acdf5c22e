/*
 * Ranged combat for the mage that reuses the ranger combat flow but attacks by casting through
 * MageCastingController and keeps at least 7 blocks from its target. Targets inside that distance
 * fail isInAttackDistance, and moveInAttackPosition backs away from them, walks toward targets 20
 * or more blocks away horizontally, and otherwise searches for a spot with sight of the target
 * near the guard position. All three path jobs share one PathingOptions set, and the attack range
 * grows with building level, Adaptability, height difference and the guard task setting.
 */
package com.example.minecoloniesmages.entity.ai.guard;

import com.example.minecoloniesmages.combat.MageCastingController;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickRateStateMachine;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.api.util.BlockPosUtil;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;
import com.minecolonies.core.entity.ai.workers.guard.RangerCombatAI;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.PathfindingUtils;
import com.minecolonies.core.entity.pathfinding.PathingOptions;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobCanSee;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveAwayFromLocation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MageCombatAI extends RangerCombatAI {
    private static final double COMBAT_SPEED = 1.0D;
    private static final double MIN_CAST_RANGE = 7.0D;
    /**
     * Kept squared (49) so it compares directly with getDistanceSquared in moveInAttackPosition.
     */
    private static final double FLEE_RANGE_SQ = MIN_CAST_RANGE * MIN_CAST_RANGE;
    /**
     * Reuses the archer combat icon and text key, shown only after a cast succeeds.
     */
    private static final VisibleCitizenStatus MAGE_COMBAT = new VisibleCitizenStatus(
            new ResourceLocation("minecolonies", "textures/icons/work/archer_combat.png"),
            "com.minecolonies.gui.visiblestatus.archer_combat"
    );

    private final AbstractEntityAIGuard<?, ?> parentAI;
    private final PathingOptions magePathingOptions;

    public MageCombatAI(
            final EntityCitizen owner,
            final ITickRateStateMachine stateMachine,
            final AbstractEntityAIGuard<?, ?> parentAI
    ) {
        super(owner, stateMachine, parentAI);
        this.parentAI = parentAI;

        // Built once and set on every combat path job: doors allowed, swimming allowed, a low jump
        // cost and a drop cost above the path cost.
        this.magePathingOptions = new PathingOptions();
        this.magePathingOptions.setEnterDoors(true);
        this.magePathingOptions.setCanOpenDoors(true);
        this.magePathingOptions.setCanSwim(true);
        this.magePathingOptions.withOnPathCost(0.8D);
        this.magePathingOptions.withJumpCost(0.01D);
        this.magePathingOptions.withDropCost(1.5D);
    }

    @Override
    public boolean canAttack() {
        // Always true; whether a cast actually happens is decided in doAttack by the casting
        // controller.
        return true;
    }

    @Override
    protected void doAttack(final LivingEntity target) {
        // Order matters: a cast in progress or a controller that is not ready ends the attack
        // before the mage turns, and the status is set only after tryCastAtTarget succeeds.
        if (MageCastingController.isCasting(user)) {
            return;
        }

        if (!MageCastingController.isReadyToCast(user)) {
            return;
        }

        user.m_21391_(target, 180F, 180F);
        if (!MageCastingController.tryCastAtTarget(user, target)) {
            return;
        }

        user.getCitizenData().setVisibleStatus(MAGE_COMBAT);
        target.m_6703_(user);
    }

    @Override
    protected boolean isInAttackDistance(final LivingEntity target) {
        final double distance = user.m_20270_(target);
        return distance >= MIN_CAST_RANGE && distance <= getAttackDistance();
    }

    @Override
    protected double getAttackDistance() {
        int distance = 12;
        if (user.getCitizenData().getWorkBuilding() != null) {
            distance += user.getCitizenData().getWorkBuilding().getBuildingLevelEquivalent();
        }
        distance += (int) (user.getCitizenData().getCitizenSkillHandler().getLevel(Skill.Adaptability) / 50F * 15F);
        // The cap of 28 applies before the height and guard-task terms, so the final range can go
        // above or below it. Example: base 12 plus building level 3 gives 15, Adaptability 20 adds
        // (int)(20 / 50 * 15) = 6 for 21, under the cap; with no height difference, the guard task
        // adds 8 for 29.
        distance = Math.min(28, distance);

        if (target != null) {
            // Adds the truncated difference between the user's and target's m_20186_ values; a
            // negative difference shortens the range.
            distance += (int) (user.m_20186_() - target.m_20186_());
        }

        if (user.getCitizenData().getWorkBuilding() instanceof AbstractBuildingGuards guards
                && guards.getTask().equals("com.minecolonies.core.guard.setting.guard")) {
            distance += 8;
        }
        return distance;
    }

    @Override
    protected PathResult moveInAttackPosition(final LivingEntity target) {
        final MinecoloniesAdvancedPathNavigate navigation = (MinecoloniesAdvancedPathNavigate) user.getNavigation();

        // Too close: back away; too far: approach; otherwise find a spot near the guard position with line of sight
        if (BlockPosUtil.getDistanceSquared(target.m_20183_(), user.m_20183_()) <= FLEE_RANGE_SQ) {
            final PathJobMoveAwayFromLocation moveAway = new PathJobMoveAwayFromLocation(
                    user.m_9236_(),
                    PathfindingUtils.prepareStart(user),
                    target.m_20183_(),
                    10,
                    (int) user.m_21051_(Attributes.f_22277_).m_22135_(),
                    user
            );
            // Options are set before setPathJob, so the path is computed with them.
            moveAway.setPathingOptions(magePathingOptions);
            return navigation.setPathJob(moveAway, null, COMBAT_SPEED, true);
        }

        // Uses horizontal distance only, so a target far above or below but close on the ground
        // plane falls through to the line-of-sight search.
        if (BlockPosUtil.getDistance2D(target.m_20183_(), user.m_20183_()) >= 20) {
            final PathJobMoveToLocation moveTo = new PathJobMoveToLocation(
                    user.m_9236_(),
                    PathfindingUtils.prepareStart(user),
                    target.m_20183_(),
                    200,
                    user
            );
            moveTo.setPathingOptions(magePathingOptions);
            return navigation.setPathJob(moveTo, null, COMBAT_SPEED, true);
        }

        // Without a guards building, the line-of-sight search is centred on the mage's own
        // position instead of a guard position.
        final BlockPos guardPos = user.getCitizenData().getWorkBuilding() instanceof AbstractBuildingGuards guards
                ? guards.getGuardPos(user)
                : user.m_20183_();

        final PathJobCanSee canSee = new PathJobCanSee(user, target, user.m_9236_(), guardPos, 40);
        canSee.setPathingOptions(magePathingOptions);
        return navigation.setPathJob(canSee, null, COMBAT_SPEED, true);
    }

    @Override
    protected boolean isAttackableTarget(final LivingEntity entity) {
        return AbstractEntityAIGuard.isAttackableTarget(user, entity);
    }

    @Override
    protected boolean isWithinPersecutionDistance(final LivingEntity target) {
        // The chase limit uses the same computed attack distance, so anything that widens the
        // casting range also widens how far the mage pursues.
        return parentAI.isWithinPersecutionDistance(target.m_20183_(), getAttackDistance());
    }

    @Override
    protected boolean skipSearch(final LivingEntity entity) {
        // A sleeping guard citizen that passes the user's m_21574_ check is handed to the parent
        // AI to be woken and is skipped as a target; any other entity returns false and is
        // searched normally.
        if (entity instanceof EntityCitizen citizen
                && citizen.getCitizenJobHandler().getColonyJob() instanceof AbstractJobGuard<?> guardJob
                && guardJob.isAsleep()
                && user.m_21574_().m_148306_(citizen)) {
            parentAI.setWakeCitizen(citizen);
            return true;
        }

        return false;
    }
}
