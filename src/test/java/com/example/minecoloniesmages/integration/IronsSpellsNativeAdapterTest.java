/*
 * Drives IronsSpellsNativeAdapter on the in-JVM server shared through StandIn.level(). One test
 * casts spells between two zombies and steps the level tick by tick, and the other only looks
 * spells up by id. The zombies stand near x 7000, clear of the colonies that other tests place at
 * 8000 and 9000.
 */
package com.example.minecoloniesmages.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.StandIn;
import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter.SpellMetadata.SpellType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class IronsSpellsNativeAdapterTest {
    @Test
    void castsInstantSpellsAtOnceAndLongSpellsOverGameTime() throws Exception {
        ServerLevel level = StandIn.level();
        Zombie caster = new Zombie(level);
        Zombie target = new Zombie(level);
        caster.m_6034_(7000, 64, 0);
        target.m_6034_(7010, 64, 0);
        level.m_7967_(caster);
        level.m_7967_(target);
        caster.m_21391_(target, 180, 180);

        // A level 2 lightning bolt resolves within the same call: the target is at 11 at once and
        // the caster is left idle.
        assertTrue(IronsSpellsNativeAdapter.tryCastSpellNatively(level, caster, "irons_spellbooks:lightning_bolt", 2, true));
        assertEquals(11.0F, target.m_21223_());
        assertFalse(IronsSpellsNativeAdapter.isEntityCasting(caster));

        // Fireball starts a cast that spans ticks, and while it runs a new cast is refused.
        assertTrue(IronsSpellsNativeAdapter.tryCastSpellNatively(level, caster, "irons_spellbooks:fireball", 1, true));
        assertFalse(IronsSpellsNativeAdapter.tryCastSpellNatively(level, caster, "irons_spellbooks:lightning_bolt", 2, true));
        // Cast time follows level ticks, not calls. After 19 ticks with two tickActiveCast calls
        // each, the cast is still running and the target is untouched. The 20th tick ends it, and
        // the target drops from 11 to 4.
        for (int tick = 1; tick < 20; tick++) {
            level.tick();
            assertTrue(IronsSpellsNativeAdapter.tickActiveCast(level, caster));
            assertTrue(IronsSpellsNativeAdapter.tickActiveCast(level, caster));
        }
        assertEquals(11.0F, target.m_21223_());
        level.tick();
        assertFalse(IronsSpellsNativeAdapter.tickActiveCast(level, caster));
        assertEquals(4.0F, target.m_21223_());

        assertFalse(IronsSpellsNativeAdapter.tryCastSpellNatively(level, caster, "irons_spellbooks:unknown", 1, true));
        // After the value read by m_146908_ is set 180 higher through m_146922_, slowness with a
        // last argument of true fails, while the same cast with false goes through.
        caster.m_146922_(caster.m_146908_() + 180);
        assertFalse(IronsSpellsNativeAdapter.tryCastSpellNatively(level, caster, "irons_spellbooks:slowness", 1, true));
        assertTrue(IronsSpellsNativeAdapter.tryCastSpellNatively(level, caster, "irons_spellbooks:slowness", 1, false));
    }

    @Test
    void describesSpellsFromTheRegistryAndTheirIds() {
        // The type comes from each id; slowness is crowd control yet counts as offensive, and
        // haste does not.
        assertEquals(SpellType.HEALING, IronsSpellsNativeAdapter.extractSpellMetadata("irons_spellbooks:greater_heal").getType());
        assertEquals(SpellType.SUMMONING, IronsSpellsNativeAdapter.extractSpellMetadata("irons_spellbooks:raise_dead").getType());
        assertEquals(SpellType.CROWD_CONTROL, IronsSpellsNativeAdapter.extractSpellMetadata("irons_spellbooks:slowness").getType());
        assertEquals(SpellType.BUFF_ENHANCEMENT, IronsSpellsNativeAdapter.extractSpellMetadata("irons_spellbooks:haste").getType());
        assertEquals(SpellType.DAMAGE_OFFENSIVE, IronsSpellsNativeAdapter.extractSpellMetadata("irons_spellbooks:lightning_bolt").getType());
        assertTrue(IronsSpellsNativeAdapter.extractSpellMetadata("irons_spellbooks:slowness").isOffensive());
        assertFalse(IronsSpellsNativeAdapter.extractSpellMetadata("irons_spellbooks:haste").isOffensive());
        assertEquals("Lightning Bolt", IronsSpellsNativeAdapter.extractSpellMetadata("irons_spellbooks:lightning_bolt").getDisplayName());

        assertTrue(IronsSpellsNativeAdapter.isSpellIdValid("irons_spellbooks:fireball"));
        assertFalse(IronsSpellsNativeAdapter.isSpellIdValid("irons_spellbooks:unknown"));
        // Unknown ids give 0 for both tier and cooldown; fireball at level 1 with no third
        // argument gives an 80 tick cooldown.
        assertEquals(1, IronsSpellsNativeAdapter.resolveSpellTier("irons_spellbooks:fireball"));
        assertEquals(0, IronsSpellsNativeAdapter.resolveSpellTier("irons_spellbooks:unknown"));
        assertEquals(80, IronsSpellsNativeAdapter.resolveSpellCooldownTicks("irons_spellbooks:fireball", 1, null));
        assertEquals(0, IronsSpellsNativeAdapter.resolveSpellCooldownTicks("irons_spellbooks:unknown", 1, null));
    }
}
