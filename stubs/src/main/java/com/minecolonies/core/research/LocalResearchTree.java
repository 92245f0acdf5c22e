// Stand-in for MineColonies' LocalResearchTree: the colony's completed research ids.
package com.minecolonies.core.research;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.research.ILocalResearch;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class LocalResearchTree {
    private final IColony colony;
    public final Set<ResourceLocation> completed = new LinkedHashSet<>();

    public LocalResearchTree(final IColony colony) {
        this.colony = colony;
    }

    public void finishResearch(final ResourceLocation id) {
        completed.add(id);
    }

    public void attemptResetResearch(final Player player, final IColony colony, final ILocalResearch research) {
        completed.remove(research.getId());
    }

    public boolean hasCompletedResearch(final ResourceLocation id) {
        return completed.contains(id);
    }
}
