// Stand-in for Iron's Spellbooks' CastSource.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK,
    SCROLL,
    MOB,
    NONE
}
