// Stand-in for MineColonies' ILocalResearch.
package com.minecolonies.api.research;

import net.minecraft.resources.ResourceLocation;

public record ILocalResearch(ResourceLocation getId) {
}
