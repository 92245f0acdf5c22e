// Stand-in for Minecraft's Mob: target, look control, navigation and a server AI step each tick.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final LookControl lookControl = new LookControl(this);
    protected PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(final Level level, final String typeName, final float maxHealth) {
        super(level, typeName, maxHealth);
    }

    /** getTarget */
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget */
    public void m_6710_(final LivingEntity target) {
        this.target = target;
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        persistenceRequired = true;
    }

    /** getLookControl */
    public LookControl m_21563_() {
        return lookControl;
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** getSensing */
    public Sensing m_21574_() {
        return new Sensing(this);
    }

    /** lookAt: faces the entity's eyes at once. */
    public void m_21391_(final Entity target, final float maxYaw, final float maxPitch) {
        final double dx = target.m_20185_() - m_20185_();
        final double dz = target.m_20189_() - m_20189_();
        final double dy = target.m_20188_() - m_20188_();
        // maxYaw and maxPitch are ignored and the turn is immediate, while Minecraft limits each
        // turn to those angles.
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    @Override
    protected void aiStep() {
        serverAiStep();
        navigation.tick();
    }

    protected void serverAiStep() {
    }
}
