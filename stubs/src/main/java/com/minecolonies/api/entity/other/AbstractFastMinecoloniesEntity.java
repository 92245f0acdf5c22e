// Stand-in for MineColonies' AbstractFastMinecoloniesEntity.
package com.minecolonies.api.entity.other;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractFastMinecoloniesEntity extends Mob {
    protected AbstractFastMinecoloniesEntity(final Level level, final String typeName, final float maxHealth) {
        super(level, typeName, maxHealth);
    }
}
