// Stand-in for Iron's Spellbooks' AbstractSpell: level range, cooldown, cast type and time, and the
// server-side cast hooks; a spell aims at the first living thing along the caster's look.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    private final String spellId;
    private final int minLevel;
    private final int maxLevel;
    private final int cooldownTicks;
    private final CastType castType;
    private final int castTime;

    protected AbstractSpell(final String path, final int minLevel, final int maxLevel, final int cooldownTicks, final CastType castType, final int castTime) {
        // Every id gets the irons_spellbooks namespace here, whereas Iron's Spellbooks takes each
        // spell's own resource location.
        this.spellId = "irons_spellbooks:" + path;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.cooldownTicks = cooldownTicks;
        this.castType = castType;
        this.castTime = castTime;
    }

    public String getSpellId() {
        return spellId;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getSpellCooldown() {
        return cooldownTicks;
    }

    public CastType getCastType() {
        return castType;
    }

    public int getEffectiveCastTime(final int spellLevel, final LivingEntity entity) {
        // The fixed cast time comes back for any level and caster, whereas Iron's Spellbooks
        // shortens it by the caster's cast time reduction.
        return castTime;
    }

    public boolean checkPreCastConditions(final Level level, final int spellLevel, final LivingEntity entity, final MagicData playerMagicData) {
        return true;
    }

    public abstract void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData);

    public void onServerPreCast(final Level level, final int spellLevel, final LivingEntity entity, final MagicData playerMagicData) {
    }

    public void onServerCastTick(final Level level, final int spellLevel, final LivingEntity entity, final MagicData playerMagicData) {
    }

    public void onServerCastComplete(final Level level, final int spellLevel, final LivingEntity entity, final MagicData playerMagicData, final boolean cancelled) {
        playerMagicData.resetCastingState();
    }

    /**
     * The nearest living entity within range whose middle lies within 0.8 blocks of the caster's line
     * of look; the caster's allies, such as its summons, are passed through.
     */
    protected static LivingEntity targetInFront(final LivingEntity caster, final double range) {
        final double yaw = Math.toRadians(caster.m_146908_());
        final double pitch = Math.toRadians(caster.m_146909_());
        final double lx = -Math.sin(yaw) * Math.cos(pitch);
        final double ly = -Math.sin(pitch);
        final double lz = Math.cos(yaw) * Math.cos(pitch);
        return caster.m_9236_().m_45976_(LivingEntity.class, caster.m_20191_().m_82400_(range)).stream()
            .filter(other -> other != caster && other.m_6084_() && !other.m_7307_(caster))
            .filter(other -> {
                final double dx = other.m_20185_() - caster.m_20185_();
                final double dy = other.m_20186_() + 0.9 - caster.m_20188_();
                final double dz = other.m_20189_() - caster.m_20189_();
                final double along = dx * lx + dy * ly + dz * lz;
                return along > 0 && along <= range && dx * dx + dy * dy + dz * dz - along * along <= 0.8 * 0.8;
            })
            .min(Comparator.comparingDouble(caster::m_20280_)).orElse(null);
    }
}
