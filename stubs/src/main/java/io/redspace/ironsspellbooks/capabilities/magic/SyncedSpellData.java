// Stand-in for Iron's Spellbooks' SyncedSpellData: the casting state others can see.
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.world.entity.LivingEntity;

public class SyncedSpellData {
    private final LivingEntity entity;
    private boolean casting;

    public SyncedSpellData(final LivingEntity entity) {
        this.entity = entity;
    }

    /**
     * Iron's also syncs this to clients.
     */
    public void setIsCasting(final boolean casting) {
        this.casting = casting;
    }

    public boolean isCasting() {
        return casting;
    }
}
