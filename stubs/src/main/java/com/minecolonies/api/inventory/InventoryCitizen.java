// Stand-in for MineColonies' citizen inventory: 27 slots and a held slot per hand.
package com.minecolonies.api.inventory;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class InventoryCitizen {
    private final ItemStack[] slots = new ItemStack[27];
    private final Map<InteractionHand, Integer> heldSlots = new EnumMap<>(InteractionHand.class);

    public InventoryCitizen() {
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
    }

    public int getSlots() {
        return slots.length;
    }

    public ItemStack getStackInSlot(final int slot) {
        return slots[slot];
    }

    public void setStackInSlot(final int slot, final ItemStack stack) {
        slots[slot] = stack;
    }

    public void setHeldItem(final InteractionHand hand, final int slot) {
        heldSlots.put(hand, slot);
    }

    /** Puts the stack in the first empty slot; false when the inventory is full. */
    public boolean insert(final ItemStack stack) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot].m_41619_()) {
                slots[slot] = stack;
                return true;
            }
        }
        return false;
    }
}
