// Stand-in for Iron's Spellbooks' spell registry, with a handful of its spells acting on the world.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.mobs.SummonedPolarBear;
import io.redspace.ironsspellbooks.entity.mobs.SummonedVex;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public final class SpellRegistry {
    private static final Map<String, AbstractSpell> SPELLS = new LinkedHashMap<>();
    private static final AbstractSpell NONE = register(new AbstractSpell("none", 0, 0, 0, CastType.NONE, 0) {
        @Override
        public void onCast(final Level level, final int spellLevel, final LivingEntity entity, final CastSource source, final MagicData data) {
        }
    });

    static {
        // Here the fireball hurts the target in front at once; in Iron's Spellbooks it launches a
        // fireball projectile.
        register(new Damage("fireball", 1, 5, 80, CastType.LONG, 20, 5.0F, 2.0F));
        register(new Damage("lightning_bolt", 1, 10, 100, CastType.INSTANT, 0, 6.0F, 1.5F));
        register(new AbstractSpell("heal", 1, 10, 60, CastType.INSTANT, 0) {
            // In Iron's Spellbooks, heal mends only the caster; this stub also heals a non-monster
            // that the caster faces.
            @Override
            public void onCast(final Level level, final int spellLevel, final LivingEntity entity, final CastSource source, final MagicData data) {
                // Heals the creature the caster faces, unless that is a monster; otherwise the caster.
                final LivingEntity target = targetInFront(entity, 15);
                (target == null || target instanceof Enemy ? entity : target).m_5634_(4.0F + 2.0F * spellLevel);
            }
        });
        register(new AbstractSpell("slowness", 1, 8, 80, CastType.INSTANT, 0) {
            @Override
            public boolean checkPreCastConditions(final Level level, final int spellLevel, final LivingEntity entity, final MagicData data) {
                return targetInFront(entity, 32) != null;
            }

            @Override
            public void onCast(final Level level, final int spellLevel, final LivingEntity entity, final CastSource source, final MagicData data) {
                final LivingEntity target = targetInFront(entity, 32);
                if (target != null) {
                    target.addEffect("slowness", 100 + 20 * spellLevel);
                }
            }
        });
        register(new AbstractSpell("summon_vex", 1, 5, 300, CastType.LONG, 10) {
            @Override
            public void onCast(final Level level, final int spellLevel, final LivingEntity entity, final CastSource source, final MagicData data) {
                for (int i = 0; i < spellLevel; i++) {
                    final SummonedVex vex = new SummonedVex(level, entity);
                    vex.m_6034_(entity.m_20185_() + 1 + i, entity.m_20186_() + 1, entity.m_20189_());
                    ((ServerLevel) level).m_7967_(vex);
                }
            }
        });
        register(new AbstractSpell("summon_polar_bear", 1, 10, 200, CastType.INSTANT, 0) {
            @Override
            public void onCast(final Level level, final int spellLevel, final LivingEntity entity, final CastSource source, final MagicData data) {
                final SummonedPolarBear bear = new SummonedPolarBear(level, entity);
                bear.m_6034_(entity.m_20185_() + 1, entity.m_20186_(), entity.m_20189_());
                ((ServerLevel) level).m_7967_(bear);
            }
        });
    }

    private SpellRegistry() {
    }

    private static AbstractSpell register(final AbstractSpell spell) {
        SPELLS.put(spell.getSpellId(), spell);
        return spell;
    }

    /** Unknown ids resolve to the "none" spell. */
    public static AbstractSpell getSpell(final String id) {
        return SPELLS.getOrDefault(id, NONE);
    }

    public static AbstractSpell none() {
        return NONE;
    }

    /** Hurts the target in front with magic from the caster and, for fire spells, sets it alight. */
    private static final class Damage extends AbstractSpell {
        private final float baseDamage;
        private final float damagePerLevel;

        Damage(final String path, final int minLevel, final int maxLevel, final int cooldown, final CastType type, final int castTime,
               final float baseDamage, final float damagePerLevel) {
            super(path, minLevel, maxLevel, cooldown, type, castTime);
            this.baseDamage = baseDamage;
            this.damagePerLevel = damagePerLevel;
        }

        @Override
        public void onCast(final Level level, final int spellLevel, final LivingEntity entity, final CastSource source, final MagicData data) {
            final LivingEntity target = targetInFront(entity, 32);
            if (target != null) {
                target.m_6469_(entity.m_269291_().m_269104_(entity, entity), baseDamage + damagePerLevel * spellLevel);
                if (getSpellId().contains("fire")) {
                    target.m_20254_(3);
                }
            }
        }
    }
}
