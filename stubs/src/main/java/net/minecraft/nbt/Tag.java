// Stand-in for Minecraft's NBT Tag: written and read as typed binary data.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;

    static Tag read(final byte id, final DataInput in) throws IOException {
        return switch (id) {
            case 3 -> IntTag.m_128679_(in.readInt());
            case 8 -> StringTag.m_129297_(in.readUTF());
            case 9 -> ListTag.read(in);
            case 10 -> CompoundTag.read(in);
            // Ids that Minecraft also reads, such as byte or long, fail here.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
