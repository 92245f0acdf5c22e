// Stand-in for Minecraft's BlockPos.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public static BlockPos containing(final double x, final double y, final double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int m_123342_() {
        return y;
    }

    @Override
    public String toString() {
        // Minecraft prints BlockPos{x=.., y=.., z=..}.
        return x + " " + y + " " + z;
    }
}
