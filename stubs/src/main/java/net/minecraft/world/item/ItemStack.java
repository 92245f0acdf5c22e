// Stand-in for Minecraft's ItemStack: an item, a count and an optional NBT tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Item.AIR);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(final Item item) {
        this(item, 1);
    }

    public ItemStack(final Item item, final int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == Item.AIR || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Item.AIR : item;
    }

    /** getTag */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** setTag */
    public void m_41751_(final CompoundTag tag) {
        this.tag = tag;
    }

    /** copy: the tag is shared, which is enough for the stand-in since tags here are only added to. */
    public ItemStack m_41777_() {
        final ItemStack copy = new ItemStack(item, count);
        copy.tag = tag;
        return copy;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
