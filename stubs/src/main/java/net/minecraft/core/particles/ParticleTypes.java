// Stand-in for Minecraft's particle types; particles are only named, nothing renders them.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final String f_123744_ = "flame";
    public static final String f_175821_ = "snowflake";
    public static final String f_175830_ = "electric_spark";
    public static final String f_123809_ = "witch";

    private ParticleTypes() {
    }
}
