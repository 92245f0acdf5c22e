/*
 * Guard AI for the mage job that treats a spellbook as its required tool and hands combat to a
 * mage combat AI created in the constructor. Spellbook checks go to the request helper instead of
 * the base tool check, and patrol movement yields to an ongoing continuous cast.
 */
package com.example.minecoloniesmages.entity.ai.guard;

import com.example.minecoloniesmages.combat.MageCastingController;
import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.example.minecoloniesmages.request.MageSpellbookRequestHelper;
import com.minecolonies.api.entity.ai.JobStatus;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;
import com.minecolonies.api.util.BlockPosUtil;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobWalkRandomEdge;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

public class EntityAIMage extends AbstractEntityAIGuard<JobMage, AbstractBuildingGuards> {
    public EntityAIMage(@NotNull final JobMage job) {
        super(job);
        toolsNeeded.add(ModEquipmentTypesMages.SPELLBOOK.get());
        // The instance is not kept, so any effect comes only from what its constructor does with
        // the worker, this AI's state machine and this AI.
        new MageCombatAI((EntityCitizen) worker, getStateAI(), this);
    }

    @Override
    public boolean checkForToolOrWeapon(@NotNull EquipmentTypeEntry toolType) {
        if (toolType.equals(ModEquipmentTypesMages.SPELLBOOK.get())) {
            final boolean needSpellbook = MageSpellbookRequestHelper.ensureSpellbookRequested((EntityCitizen) worker, building);
            // A true result means the spellbook is still needed, so the citizen shows STUCK while
            // waiting and WORKING once it has one.
            worker.getCitizenData().setJobStatus(needSpellbook ? JobStatus.STUCK : JobStatus.WORKING);
            return needSpellbook;
        }
        return super.checkForToolOrWeapon(toolType);
    }

    @Override
    public void guardMovement() {
        // While a continuous cast is running, no patrol path is set this tick, so movement cannot
        // interrupt the cast.
        if (MageCastingController.tickContinuousCast(worker)) {
            return;
        }

        // Only a result of 0 from the bound-30 roll passes; otherwise the mage stays near its post
        // instead of heading straight back.
        if (worker.m_217043_().m_188503_(30) < 1) {
            walkToSafePos(buildingGuards.getGuardPos(worker));
        } else if (worker.getNavigation().m_26571_()) {
            final BlockPos guardPos = buildingGuards.getGuardPos(worker);
            // Within 10 blocks of the guard position, or once walkToSafePos returns true, a random
            // edge walk of radius 10 around that position is started.
            if (BlockPosUtil.dist(guardPos, worker.m_20183_()) <= 10 || walkToSafePos(guardPos)) {
                ((MinecoloniesAdvancedPathNavigate) worker.getNavigation())
                        .setPathJob(new PathJobWalkRandomEdge(world, guardPos, 10, worker), null, 1.0, true);
            }
        }
    }
}
