// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
    /** nextInt(bound) */
    public int m_188503_(final int bound) {
        return nextInt(bound);
    }
}
