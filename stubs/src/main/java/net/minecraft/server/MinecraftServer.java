// Stand-in for Minecraft's MinecraftServer: one overworld stored in a world folder.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final DimensionDataStorage dataStorage;

    public MinecraftServer(final Path worldDir) {
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
        // Only the overworld exists here, while Minecraft's server also has the Nether and the
        // End.
        this.overworld = new ServerLevel(this, new ResourceKey<>(new ResourceLocation("minecraft", "overworld")), dataStorage);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    public void save() {
        dataStorage.save();
    }
}
