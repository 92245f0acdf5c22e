// Stand-in for MineColonies' research manager of a colony.
package com.minecolonies.api.research;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.research.LocalResearchTree;

/**
 * Offers only the research tree, not MineColonies' research effects.
 */
public final class IResearchManager {
    private final LocalResearchTree tree;

    public IResearchManager(final IColony colony) {
        this.tree = new LocalResearchTree(colony);
    }

    public LocalResearchTree getResearchTree() {
        return tree;
    }
}
