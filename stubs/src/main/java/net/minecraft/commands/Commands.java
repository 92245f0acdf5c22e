// Stand-in for Minecraft's Commands helper.
package net.minecraft.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class Commands {
    private Commands() {
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(final String name) {
        return LiteralArgumentBuilder.literal(name);
    }
}
