// Stand-in for MineColonies' male druid citizen model.
package com.minecolonies.core.client.model;

import com.minecolonies.api.client.render.modeltype.CitizenModel;

import net.minecraft.client.model.geom.ModelPart;

public class MaleDruidModel extends CitizenModel {
    public MaleDruidModel(final ModelPart part) {
        super(part);
    }
}
