// Stand-in for Minecraft's CompoundTag, with the NbtIo file read/write folded in.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** put */
    public Tag m_128365_(final String key, final Tag tag) {
        return tags.put(key, tag);
    }

    /** putString */
    public void m_128359_(final String key, final String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putInt */
    public void m_128405_(final String key, final int value) {
        tags.put(key, IntTag.m_128679_(value));
    }

    /** getString */
    public String m_128461_(final String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    /** getInt */
    public int m_128451_(final String key) {
        return tags.get(key) instanceof IntTag tag ? tag.value() : 0;
    }

    /** getCompound */
    public CompoundTag m_128469_(final String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getList: an empty list when the key is missing or holds another element type. */
    public ListTag m_128437_(final String key, final int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        for (final Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundTag read(final DataInput in) throws IOException {
        final CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            final String key = in.readUTF();
            tag.tags.put(key, Tag.read(type, in));
        }
        return tag;
    }

    /**
     * Reads and writes only the bare entry sequence, with no gzip and no root type byte or name,
     * so files from Minecraft's NbtIo, which begin with that root header, do not read back here.
     */
    public static CompoundTag readFile(final Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return read(in);
        }
    }

    public void writeFile(final Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            write(out);
        }
    }

    @Override
    public String toString() {
        // Gives the map form {key=value}, not Minecraft's SNBT form {key:value}.
        return tags.toString();
    }
}
