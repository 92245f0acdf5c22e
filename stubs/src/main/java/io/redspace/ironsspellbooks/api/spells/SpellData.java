// Stand-in for Iron's Spellbooks' SpellData: a spell at a level.
package io.redspace.ironsspellbooks.api.spells;

public final class SpellData {
    private final AbstractSpell spell;
    private final int level;

    public SpellData(final AbstractSpell spell, final int level) {
        this.spell = spell;
        this.level = level;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getLevel() {
        return level;
    }
}
