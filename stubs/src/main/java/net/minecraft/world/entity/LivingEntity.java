// Stand-in for Minecraft's LivingEntity: health, hands, effects, damage and death, posting Forge's
// living events.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    /** Active effects by name, with their remaining ticks. */
    public final Map<String, Integer> effects = new TreeMap<>();
    private final RandomSource random = new RandomSource();
    private final float maxHealth;
    private float health;
    private LivingEntity lastHurtByMob;
    private ItemStack useItem = ItemStack.f_41583_;

    protected LivingEntity(final Level level, final String typeName, final float maxHealth) {
        super(level, typeName);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    /** getItemInHand */
    public ItemStack m_21120_(final InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.f_41583_);
    }

    /** setItemInHand */
    public void m_21008_(final InteractionHand hand, final ItemStack stack) {
        hands.put(hand, stack);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth */
    public void m_21153_(final float value) {
        health = Math.max(0, Math.min(maxHealth, value));
    }

    /** getMaxHealth */
    public float m_21233_() {
        return maxHealth;
    }

    /** heal */
    public void m_5634_(final float amount) {
        if (m_6084_()) {
            m_21153_(health + amount);
        }
    }

    /** damageSources */
    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    /** hurt: posts LivingAttackEvent, which may cancel the hit; at 0 health the entity dies. */
    public boolean m_6469_(final DamageSource source, final float amount) {
        // Only LivingAttackEvent is posted and the full amount comes off health, where Minecraft
        // also applies armor, an invulnerability window after each hit, and Forge's
        // LivingHurtEvent and LivingDamageEvent.
        if (!m_6084_() || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        m_21153_(health - amount);
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        if (health <= 0) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            m_146870_();
        }
        return true;
    }

    /** startUsingItem: posts LivingEntityUseItemEvent.Start, which may cancel the use. */
    public void m_6672_(final InteractionHand hand) {
        final ItemStack stack = m_21120_(hand);
        // A fixed duration of 32 is posted and listener changes are ignored, where Forge uses the
        // item's use time and cancels the use at zero or less.
        if (!stack.m_41619_() && !MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, 32))) {
            useItem = stack;
        }
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** stopUsingItem */
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
    }

    /** getAttribute */
    public AttributeInstance m_21051_(final Attribute attribute) {
        // A new instance at the default value on every call, where Minecraft returns the entity's
        // stored one with its modifiers.
        return new AttributeInstance(attribute);
    }

    /** setLastHurtByMob */
    public void m_6703_(final LivingEntity attacker) {
        lastHurtByMob = attacker;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    /** hasLineOfSight: the stand-in world has no blocks, so sight ends only at 128 blocks. */
    public boolean m_142582_(final Entity target) {
        return target.m_9236_() == level && m_20280_(target) < 128 * 128;
    }

    public void addEffect(final String effect, final int ticks) {
        effects.merge(effect, ticks, Math::max);
    }

    public boolean hasEffect(final String effect) {
        return effects.containsKey(effect);
    }

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this)) || !m_6084_()) {
            return;
        }
        effects.replaceAll((effect, ticks) -> ticks - 1);
        effects.values().removeIf(ticks -> ticks <= 0);
        if (remainingFireTicks > 0 && remainingFireTicks-- % 20 == 0) {
            m_6469_(m_269291_().m_269425_(), 1.0F);
        }
        aiStep();
    }

    protected void aiStep() {
    }
}
