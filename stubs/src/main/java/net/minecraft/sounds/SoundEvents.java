// Stand-in for Minecraft's sound events; sounds are only named, nothing plays them.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final String f_11705_ = "entity.blaze.shoot";
    public static final String f_11983_ = "block.glass.break";
    public static final String f_12089_ = "entity.lightning_bolt.thunder";
    public static final String f_11862_ = "entity.evoker.cast_spell";

    private SoundEvents() {
    }
}
