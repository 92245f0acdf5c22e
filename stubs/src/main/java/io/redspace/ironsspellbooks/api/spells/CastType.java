// Stand-in for Iron's Spellbooks' CastType.
package io.redspace.ironsspellbooks.api.spells;

/**
 * Lacks Iron's CONTINUOUS cast type.
 */
public enum CastType {
    NONE,
    INSTANT,
    LONG
}
