// Stand-in for Minecraft's Entity: position, rotation, bounding box and removal in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    protected final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final String typeName;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    private boolean removed;
    protected int remainingFireTicks;
    private int ticksFrozen;

    protected Entity(final Level level, final String typeName) {
        this.level = level;
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(typeName);
    }

    /** setPos */
    public void m_6034_(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** getEyeY */
    public double m_20188_() {
        // Eye height is fixed at 1.62 for every entity, while Minecraft takes it from the entity's
        // type and pose.
        return y + 1.62;
    }

    /** getBoundingBox */
    public AABB m_20191_() {
        // Every box is 0.6 by 1.8, while Minecraft sizes it by entity type.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    /** distanceToSqr */
    public double m_20280_(final Entity other) {
        final double dx = x - other.x;
        final double dy = y - other.y;
        final double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceTo */
    public float m_20270_(final Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** discard */
    public void m_146870_() {
        removed = true;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(final float yaw) {
        yRot = yaw;
    }

    /** setXRot */
    public void m_146926_(final float pitch) {
        xRot = pitch;
    }

    /** setYHeadRot */
    public void m_5616_(final float yaw) {
        // This call and setYBodyRot both turn the entity's yaw here, while Minecraft's Entity
        // ignores both calls.
        yRot = yaw;
    }

    /** setYBodyRot */
    public void m_5618_(final float yaw) {
        yRot = yaw;
    }

    /** setSecondsOnFire */
    public void m_20254_(final int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    /** setTicksFrozen */
    public void m_146917_(final int ticks) {
        ticksFrozen = ticks;
    }

    /** getTicksFrozen */
    public int m_146888_() {
        return ticksFrozen;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return false;
    }

    /** isAlliedTo: entities here belong to no team. */
    public boolean m_7307_(final Entity other) {
        return false;
    }

    public void tick() {
    }
}
