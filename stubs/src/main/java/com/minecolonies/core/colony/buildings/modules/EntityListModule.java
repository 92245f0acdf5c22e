// Stand-in for MineColonies' EntityListModule: a building's list of entity ids (for guards, the
// "hostiles" list of mobs to ignore).
package com.minecolonies.core.colony.buildings.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class EntityListModule extends AbstractBuildingModule {
    private final String id;
    private final List<ResourceLocation> list = new ArrayList<>();

    public EntityListModule(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<ResourceLocation> getList() {
        return list;
    }

    public void addEntity(final ResourceLocation entity) {
        list.add(entity);
    }
}
