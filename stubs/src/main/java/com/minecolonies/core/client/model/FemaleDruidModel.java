// Stand-in for MineColonies' female druid citizen model.
package com.minecolonies.core.client.model;

import com.minecolonies.api.client.render.modeltype.CitizenModel;

import net.minecraft.client.model.geom.ModelPart;

public class FemaleDruidModel extends CitizenModel {
    public FemaleDruidModel(final ModelPart part) {
        super(part);
    }
}
