// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(final Level level, final String name) {
        super(level, name, 20.0F);
    }

    /** displayClientMessage */
    public void m_5661_(final Component message, final boolean actionBar) {
        // The stub ignores actionBar and prints to standard output instead of showing the message
        // to the player.
        System.out.println("[to " + getTypeName() + "] " + message.getString());
    }
}
