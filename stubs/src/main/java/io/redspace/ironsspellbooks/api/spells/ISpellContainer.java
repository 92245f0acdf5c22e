// Stand-in for Iron's Spellbooks' spell container, kept in the item's NBT under "ISB_Spells".
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps spell slots in a list that is saved in the item's NBT under ISB_Spells; it is a final
 * class here, while Iron's Spellbooks declares ISpellContainer as an interface.
 */
public final class ISpellContainer {
    private static final String ROOT = "ISB_Spells";
    private final int maxSpells;
    private final List<SpellSlot> slots = new ArrayList<>();

    private ISpellContainer(final int maxSpells) {
        this.maxSpells = maxSpells;
    }

    public static ISpellContainer create(final int maxSpells) {
        return new ISpellContainer(maxSpells);
    }

    public static ISpellContainer get(final ItemStack stack) {
        final CompoundTag tag = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_128469_(ROOT);
        final ISpellContainer container = new ISpellContainer(tag.m_128451_("maxSpells"));
        final ListTag data = tag.m_128437_("data", 10);
        for (int i = 0; i < data.size(); i++) {
            final CompoundTag slot = data.m_128728_(i);
            container.slots.add(new SpellSlot(new SpellData(SpellRegistry.getSpell(slot.m_128461_("id")), slot.m_128451_("level")), slot.m_128451_("index")));
        }
        return container;
    }

    /** False when the container is full or the spell is Iron's "none" spell. */
    public boolean addSpell(final AbstractSpell spell, final int level) {
        if (slots.size() >= maxSpells || spell == SpellRegistry.none()) {
            return false;
        }
        slots.add(new SpellSlot(new SpellData(spell, Math.max(spell.getMinLevel(), Math.min(level, spell.getMaxLevel()))), slots.size()));
        return true;
    }

    public void save(final ItemStack stack) {
        final CompoundTag tag = new CompoundTag();
        tag.m_128405_("maxSpells", maxSpells);
        final ListTag data = new ListTag();
        for (final SpellSlot slot : slots) {
            final CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", slot.spellData().getSpell().getSpellId());
            entry.m_128405_("level", slot.spellData().getLevel());
            entry.m_128405_("index", slot.index());
            data.add(entry);
        }
        tag.m_128365_("data", data);
        stack.m_41784_().m_128365_(ROOT, tag);
    }

    public int getActiveSpellCount() {
        return slots.size();
    }

    public boolean isEmpty() {
        return slots.isEmpty();
    }

    public List<SpellSlot> getActiveSpells() {
        return List.copyOf(slots);
    }

    public SpellSlot[] getAllSpells() {
        return slots.toArray(new SpellSlot[0]);
    }
}
