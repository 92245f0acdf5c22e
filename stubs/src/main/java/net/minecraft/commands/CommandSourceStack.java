// Stand-in for Minecraft's CommandSourceStack: the console (level 4) or a player (level 0 unless an
// operator); feedback goes to standard output.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player, int permissionLevel) {
    /** hasPermission */
    public boolean m_6761_(final int level) {
        return permissionLevel >= level;
    }

    /** sendSuccess */
    public void m_288197_(final Supplier<Component> message, final boolean broadcast) {
        // Ignores broadcast; Minecraft also tells other operators.
        System.out.println(message.get().getString());
    }

    /** getPlayer */
    public ServerPlayer m_230896_() {
        return player;
    }
}
