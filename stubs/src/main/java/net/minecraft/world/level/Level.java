// Stand-in for Minecraft's Level: game time and the entities in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(final boolean clientSide, final ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** playSound: nothing plays sound in the stand-in. */
    public void m_6263_(final Player except, final double x, final double y, final double z, final String sound,
                        final Object source, final float volume, final float pitch) {
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(final Class<T> type, final AABB area) {
        return entities.stream().filter(type::isInstance).filter(entity -> entity.m_6084_() && entity.m_20191_().intersects(area))
            .map(type::cast).collect(Collectors.toList());
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
