// Stand-in for MineColonies' guard AI: waits for its tools, lets the combat AI on its state machine
// fight, and otherwise patrols around the guard position.
package com.minecolonies.core.entity.ai.workers.guard;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickRateStateMachine;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.buildings.modules.EntityListModule;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.EntityNavigationUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public abstract class AbstractEntityAIGuard<J extends AbstractJobGuard<J>, B extends AbstractBuildingGuards> {
    /** How far past the attack distance a guard chases from its post. */
    private static final int PERSECUTION_DISTANCE = 10;
    protected final List<EquipmentTypeEntry> toolsNeeded = new ArrayList<>();
    protected final J job;
    protected final EntityCitizen worker;
    protected final Level world;
    protected final B building;
    protected final AbstractBuildingGuards buildingGuards;
    private final ITickRateStateMachine stateMachine = new ITickRateStateMachine();
    private int patrolTimer;

    @SuppressWarnings("unchecked")
    protected AbstractEntityAIGuard(final J job) {
        this.job = job;
        this.worker = job.getCitizen().getEntity();
        this.world = worker.m_9236_();
        this.building = (B) job.getCitizen().getWorkBuilding();
        this.buildingGuards = building;
    }

    public ITickRateStateMachine getStateAI() {
        return stateMachine;
    }

    public void tick() {
        for (final EquipmentTypeEntry tool : toolsNeeded) {
            if (checkForToolOrWeapon(tool)) {
                return;
            }
        }
        if (!stateMachine.tick() && --patrolTimer <= 0) {
            guardMovement();
            patrolTimer = 20;
        }
    }

    /** True while the worker has no item of the type; a Tool request is then kept open for it. */
    public boolean checkForToolOrWeapon(final EquipmentTypeEntry toolType) {
        if (toolType.checkIsEquipment(worker.m_21120_(InteractionHand.MAIN_HAND))) {
            return false;
        }
        for (int slot = 0; slot < worker.getInventoryCitizen().getSlots(); slot++) {
            if (toolType.checkIsEquipment(worker.getInventoryCitizen().getStackInSlot(slot))) {
                return false;
            }
        }
        if (building.getOpenRequestsOfTypeFiltered(worker.getCitizenData(), TypeToken.of(Tool.class),
                request -> request.getRequest().getEquipmentType().equals(toolType)).isEmpty()) {
            worker.getCitizenData().createRequestAsync(new Tool(toolType));
        }
        return true;
    }

    /**
     * This stub always walks back to the guard position, while MineColonies picks the movement
     * from the building's guard task, such as patrol or follow.
     */
    public void guardMovement() {
        walkToSafePos(buildingGuards.getGuardPos(worker));
    }

    /** Walks back toward the position; true once there. */
    public boolean walkToSafePos(final BlockPos pos) {
        return EntityNavigationUtils.walkToPos(worker, pos, 2, true, 1.0);
    }

    /** A living monster, not allied to the guard, that the guard's building does not list among the mobs to ignore. */
    public static boolean isAttackableTarget(final EntityCitizen user, final LivingEntity entity) {
        final IBuilding building = user.getCitizenData().getWorkBuilding();
        final EntityListModule ignored = building == null ? null : building.getModuleMatching(EntityListModule.class, list -> list.getId().equals("hostiles"));
        return entity instanceof Enemy && entity.m_6084_() && entity.m_9236_() == user.m_9236_() && !entity.m_7307_(user)
            && (ignored == null || !ignored.getList().contains(new ResourceLocation("minecraft", entity.getTypeName())));
    }

    public boolean isWithinPersecutionDistance(final BlockPos pos, final double attackRange) {
        final double range = attackRange + PERSECUTION_DISTANCE;
        return com.minecolonies.api.util.BlockPosUtil.getDistanceSquared(buildingGuards.getGuardPos(worker), pos) <= range * range;
    }

    public void setWakeCitizen(final EntityCitizen citizen) {
        if (citizen.getCitizenJobHandler().getColonyJob() instanceof AbstractJobGuard<?> guard) {
            guard.setAsleep(false);
        }
    }
}
