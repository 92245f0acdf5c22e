/*
 * Gives combat code one entry point for mage casting. The casting check goes to the Iron's
 * Spellbooks adapter, while readiness, targeted casts and continuous-cast ticks go to
 * MageGuardCombatHandler. The class holds no state, and each method returns its delegate's result
 * unchanged.
 */
package com.example.minecoloniesmages.combat;

import com.example.minecoloniesmages.event.MageGuardCombatHandler;
import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class MageCastingController {

    private MageCastingController() {
    }

    public static boolean isCasting(LivingEntity caster) {
        return IronsSpellsNativeAdapter.isEntityCasting(caster);
    }

    public static boolean isReadyToCast(LivingEntity caster) {
        return MageGuardCombatHandler.isReadyToCast(caster);
    }

    public static boolean tryCastAtTarget(Mob caster, LivingEntity target) {
        return MageGuardCombatHandler.tryCastAtTarget(caster, target);
    }

    public static boolean tickContinuousCast(LivingEntity caster) {
        return MageGuardCombatHandler.tickContinuousCast(caster);
    }
}
