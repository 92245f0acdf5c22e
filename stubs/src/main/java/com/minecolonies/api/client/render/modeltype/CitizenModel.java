// Stand-in for MineColonies' CitizenModel: the baked part it renders (nothing renders it here).
package com.minecolonies.api.client.render.modeltype;

import net.minecraft.client.model.geom.ModelPart;

public class CitizenModel {
    public final ModelPart root;

    public CitizenModel(final ModelPart root) {
        this.root = root;
    }
}
