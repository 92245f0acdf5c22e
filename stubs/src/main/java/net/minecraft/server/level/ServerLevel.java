// Stand-in for Minecraft's ServerLevel: adds entities (posting EntityJoinLevelEvent) and ticks them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(final MinecraftServer server, final ResourceKey<Level> dimension, final DimensionDataStorage dataStorage) {
        super(false, dimension);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getEntity(UUID) */
    public Entity m_8791_(final UUID uuid) {
        return entities.stream().filter(entity -> entity.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    /** sendParticles: nothing renders particles in the stand-in; returns the count sent. */
    public int m_8767_(final Object particle, final double x, final double y, final double z, final int count,
                       final double dx, final double dy, final double dz, final double speed) {
        // Returns the particle count, while Minecraft returns how many players it sent the
        // particles to.
        return count;
    }

    /** addFreshEntity: false when an EntityJoinLevelEvent listener cancels the join. */
    public boolean m_7967_(final Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        // The same entity can be added twice here, while Minecraft refuses a UUID that is already
        // in the level.
        entities.add(entity);
        return true;
    }

    public void tick() {
        gameTime++;
        for (final Entity entity : new ArrayList<>(entities)) {
            if (entity.m_6084_()) {
                entity.tick();
            }
        }
        entities.removeIf(entity -> !entity.m_6084_());
    }
}
