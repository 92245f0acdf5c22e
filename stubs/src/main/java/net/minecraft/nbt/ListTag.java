// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Accepts tags of any type, while Minecraft's ListTag refuses one that differs from its first
 * element.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    /** getString: "" when the element is not a string. */
    public String m_128778_(final int index) {
        return index < size() && get(index) instanceof StringTag tag ? tag.value() : "";
    }

    /** getCompound */
    public CompoundTag m_128728_(final int index) {
        return index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeByte(isEmpty() ? 0 : get(0).getId());
        out.writeInt(size());
        for (final Tag tag : this) {
            tag.write(out);
        }
    }

    static ListTag read(final DataInput in) throws IOException {
        final byte type = in.readByte();
        final ListTag list = new ListTag();
        for (int i = in.readInt(); i > 0; i--) {
            list.add(Tag.read(type, in));
        }
        return list;
    }
}
