// Stand-in for MineColonies' VisibleCitizenStatus.
package com.minecolonies.api.entity.citizen;

import net.minecraft.resources.ResourceLocation;

public record VisibleCitizenStatus(ResourceLocation icon, String translationKey) {
}
