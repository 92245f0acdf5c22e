// Stand-in for MineColonies' StackList requestable: any one of the stacks fills it.
package com.minecolonies.api.colony.requestsystem.requestable;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class StackList {
    private final List<ItemStack> stacks;
    private final String description;
    private final int count;

    /**
     * Keeps only the stacks, the description and the count, and drops the match flags, result,
     * minCount and leftOver.
     */
    public StackList(final List<ItemStack> stacks, final boolean matchDamage, final boolean matchNBT, final boolean matchTags,
                     final ItemStack result, final String description, final int count, final int minCount, final int leftOver) {
        this.stacks = stacks;
        this.description = description;
        this.count = count;
    }

    public List<ItemStack> getStacks() {
        return stacks;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "StackList[" + description + " x" + count + " of " + stacks + "]";
    }
}
