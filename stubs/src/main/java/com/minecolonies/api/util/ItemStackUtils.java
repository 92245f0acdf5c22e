// Stand-in for MineColonies' ItemStackUtils.
package com.minecolonies.api.util;

import net.minecraft.world.item.ItemStack;

public final class ItemStackUtils {
    public static final ItemStack EMPTY = ItemStack.f_41583_;

    private ItemStackUtils() {
    }
}
