// Stand-in for Minecraft's Skeleton (it strikes in reach like the zombie).
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;

public class Skeleton extends Monster {
    public Skeleton(final Level level) {
        super(level, "skeleton", 20.0F);
    }
}
