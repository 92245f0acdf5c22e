// Stand-in for Minecraft's DimensionDataStorage: SavedData kept as <name>.dat files in the world's
// data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(final Path folder) {
        this.folder = folder;
    }

    /** computeIfAbsent: cached, else read from its file, else created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(final Function<CompoundTag, T> load, final Supplier<T> create, final String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            final Path file = folder.resolve(key + ".dat");
            try {
                return Files.exists(file) ? load.apply(CompoundTag.readFile(file).m_128469_("data")) : create.get();
            } catch (IOException e) {
                // Read errors throw, where Minecraft logs them and creates fresh data.
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                final CompoundTag root = new CompoundTag();
                root.m_128365_("data", data.m_7176_(new CompoundTag()));
                try {
                    root.writeFile(folder.resolve(name + ".dat"));
                } catch (IOException e) {
                    // Write errors throw and stop the loop, where Minecraft logs them.
                    throw new UncheckedIOException(e);
                }
                data.m_77760_(false);
            }
        });
    }
}
