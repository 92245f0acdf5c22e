// Stand-in for Minecraft's IntTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    public static IntTag m_128679_(final int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
