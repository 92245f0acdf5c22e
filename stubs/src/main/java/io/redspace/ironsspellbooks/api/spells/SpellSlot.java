// Stand-in for Iron's Spellbooks' SpellSlot.
package io.redspace.ironsspellbooks.api.spells;

public record SpellSlot(SpellData spellData, int index) {
}
