// Stand-in for Iron's Spellbooks' MagicData: a caster's running cast.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;

public class MagicData {
    private final boolean isMob;
    private SyncedSpellData syncedData;
    private SpellData castingSpell;
    private int castDurationRemaining;

    public MagicData(final boolean isMob) {
        this.isMob = isMob;
    }

    public void setSyncedData(final SyncedSpellData syncedData) {
        this.syncedData = syncedData;
    }

    public boolean isCasting() {
        return syncedData != null && syncedData.isCasting();
    }

    public void initiateCast(final AbstractSpell spell, final int level, final int castDuration, final CastSource source, final String castingEquipmentSlot) {
        castingSpell = new SpellData(spell, level);
        castDurationRemaining = castDuration;
        syncedData.setIsCasting(true);
    }

    public SpellData getCastingSpell() {
        return castingSpell;
    }

    public int getCastDurationRemaining() {
        return castDurationRemaining;
    }

    public void handleCastDuration() {
        castDurationRemaining = Math.max(0, castDurationRemaining - 1);
    }

    public void resetCastingState() {
        castingSpell = null;
        castDurationRemaining = 0;
        syncedData.setIsCasting(false);
    }
}
