package com.example.minecoloniesmages.integration;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Casts Iron's Spellbooks spells for mob casters through Iron's own cast path. Iron's classes are
 * reached by reflection, so this class loads, and answers absent, false or 0, without them.
 */
public final class IronsSpellsNativeAdapter {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String SPELL_REGISTRY_CLASS = "io.redspace.ironsspellbooks.api.registry.SpellRegistry";
    private static final String MAGIC_DATA_CLASS = "io.redspace.ironsspellbooks.api.magic.MagicData";
    private static final String SYNCED_SPELL_DATA_CLASS = "io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData";
    private static final String CAST_SOURCE_CLASS = "io.redspace.ironsspellbooks.api.spells.CastSource";
    /**
     * A cast that has not advanced for this many game ticks is stuck, for example because its
     * caster stopped being ticked in combat.
     */
    private static final long STUCK_CAST_TICKS = 40;
    /** One mob MagicData per caster, as Iron's keeps for its own spellcasting mobs. */
    private static final Map<UUID, Object> MAGIC_DATA = new ConcurrentHashMap<>();
    /** Game tick at which each caster's running cast last advanced. */
    private static final Map<UUID, Long> LAST_ADVANCE_TICK = new ConcurrentHashMap<>();

    private IronsSpellsNativeAdapter() {
    }

    public static boolean isIronsSpellbooksPresent() {
        return findClass(SPELL_REGISTRY_CLASS) != null;
    }

    /**
     * Unknown ids resolve to Iron's "none" spell, which does not count as valid.
     */
    public static boolean isSpellIdValid(String spellId) {
        return resolveSpell(spellId) != null;
    }

    /**
     * The spell's minimum level; 0 when the spell is unknown.
     */
    public static int resolveSpellTier(String spellId) {
        return toInt(invoke(resolveSpell(spellId), "getMinLevel"));
    }

    /**
     * The spell's own cooldown in ticks; 0 when the spell is unknown, so the caller computes one.
     */
    public static int resolveSpellCooldownTicks(String spellId, int spellLevel, LivingEntity caster) {
        return toInt(invoke(resolveSpell(spellId), "getSpellCooldown"));
    }

    /**
     * Classifies the spell from the words of its id.
     */
    public static SpellMetadata extractSpellMetadata(String spellId) {
        // An id without a colon is taken whole, since indexOf gives -1: "fireball" stays
        // "fireball". A null id gives the empty path, so a damage spell with an empty name.
        String path = spellId == null ? "" : spellId.substring(spellId.indexOf(':') + 1).toLowerCase(Locale.ROOT);
        SpellMetadata.SpellType type;
        // The first matching word wins, and words also match inside longer ones: an id with both
        // "heal" and "ice" is healing, and "slice" counts as crowd control.
        if (path.contains("heal")) {
            type = SpellMetadata.SpellType.HEALING;
        } else if (containsAny(path, "summon", "raise")) {
            type = SpellMetadata.SpellType.SUMMONING;
        } else if (containsAny(path, "slow", "freeze", "root", "ice", "stun", "web")) {
            type = SpellMetadata.SpellType.CROWD_CONTROL;
        } else if (containsAny(path, "haste", "charge", "shield", "fortify", "evasion")) {
            type = SpellMetadata.SpellType.BUFF_ENHANCEMENT;
        } else {
            type = SpellMetadata.SpellType.DAMAGE_OFFENSIVE;
        }

        // Example: "irons_spellbooks:lightning_bolt" is shown as "Lightning Bolt".
        StringBuilder displayName = new StringBuilder();
        // Doubled or leading underscores give empty words, which are skipped so no extra spaces
        // appear.
        for (String word : path.split("_")) {
            if (!word.isEmpty()) {
                displayName.append(displayName.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return new SpellMetadata(type, displayName.toString());
    }

    public static boolean isEntityCasting(LivingEntity caster) {
        // Only casters this adapter made MagicData for can be casting; any other entity, or null,
        // gives false.
        Object magicData = caster == null ? null : MAGIC_DATA.get(caster.m_20148_());
        return Boolean.TRUE.equals(invoke(magicData, "isCasting"));
    }

    /**
     * Resets a cast that has stopped advancing, so the caster can cast again.
     */
    public static void clearStuckNpcCastState(LivingEntity caster) {
        if (!isEntityCasting(caster)) {
            return;
        }
        // The default is halved so the subtraction below cannot overflow. With Long.MIN_VALUE,
        // tick 100 minus it wraps to a negative number and the cast would never count as stuck.
        long lastAdvance = LAST_ADVANCE_TICK.getOrDefault(caster.m_20148_(), Long.MIN_VALUE / 2L);
        // Example: a last advance at tick 1000 means the cast is reset from tick 1041 on.
        if (caster.m_9236_().m_46467_() - lastAdvance > STUCK_CAST_TICKS) {
            invoke(MAGIC_DATA.get(caster.m_20148_()), "resetCastingState");
            LOGGER.debug("Cleared stuck cast of {}", caster.m_7755_().getString());
        }
    }

    /**
     * Casts as Iron's casts for its mobs: the pre-cast check when asked, then an instant spell acts
     * at once and a longer one starts a cast that tickActiveCast completes. Returns whether a cast
     * happened.
     */
    public static boolean tryCastSpellNatively(ServerLevel level, LivingEntity caster, String spellId, int spellLevel, boolean checkPreCastConditions) {
        Object spell = resolveSpell(spellId);
        if (spell == null || caster == null) {
            return false;
        }
        try {
            // The MagicData is made once per caster and reused for every later cast.
            Object magicData = MAGIC_DATA.computeIfAbsent(caster.m_20148_(), ignored -> createMobMagicData(caster));
            // A running cast blocks a new one until tickActiveCast finishes it or
            // clearStuckNpcCastState resets it.
            if (isEntityCasting(caster)) {
                return false;
            }
            // A failed reflective call gives null, which counts as a failed check.
            if (checkPreCastConditions && !Boolean.TRUE.equals(invoke(spell, "checkPreCastConditions", level, spellLevel, caster, magicData))) {
                return false;
            }

            Object mobSource = mobCastSource();
            int castTime = toInt(invoke(spell, "getEffectiveCastTime", spellLevel, caster));
            // The cast type is compared by its string form. A failed cast-time call reads as 0,
            // and the spell then acts at once.
            if ("INSTANT".equals(String.valueOf(invoke(spell, "getCastType"))) || castTime <= 0) {
                invoke(spell, "onCast", level, spellLevel, caster, mobSource, magicData);
                return true;
            }

            // initiateCast puts the MagicData into its casting state, which isEntityCasting reads
            // from here on.
            invoke(magicData, "initiateCast", spell, spellLevel, castTime, mobSource, "mainhand");
            invoke(spell, "onServerPreCast", level, spellLevel, caster, magicData);
            // Recording the current tick makes a tickActiveCast call in this same tick do nothing,
            // so the first advance comes next tick. It also starts the stuck timer.
            LAST_ADVANCE_TICK.put(caster.m_20148_(), level.m_46467_());
            return true;
        } catch (Throwable t) {
            LOGGER.debug("Native cast of {} failed: {}", spellId, t.toString());
            return false;
        }
    }

    /**
     * Advances the caster's running cast by one game tick, at most once per tick however often it
     * is called, and completes it when its time is up. Returns whether a cast is still running.
     */
    public static boolean tickActiveCast(Level level, LivingEntity caster) {
        if (!isEntityCasting(caster)) {
            return false;
        }
        UUID id = caster.m_20148_();
        long now = level.m_46467_();
        // The Long.MIN_VALUE default never equals a real tick, and no arithmetic is done with it
        // here.
        if (LAST_ADVANCE_TICK.getOrDefault(id, Long.MIN_VALUE) == now) {
            return true;
        }
        // Marked before advancing, so further calls in this tick return early.
        LAST_ADVANCE_TICK.put(id, now);

        Object magicData = MAGIC_DATA.get(id);
        Object castingSpell = invoke(magicData, "getCastingSpell");
        Object spell = invoke(castingSpell, "getSpell");
        int spellLevel = toInt(invoke(castingSpell, "getLevel"));
        // The duration is advanced before the remaining time is read below.
        invoke(magicData, "handleCastDuration");
        invoke(spell, "onServerCastTick", level, spellLevel, caster, magicData);
        // A failed read gives 0, which completes the cast now.
        if (toInt(invoke(magicData, "getCastDurationRemaining")) > 0) {
            return true;
        }

        invoke(spell, "onCast", level, spellLevel, caster, mobCastSource(), magicData);
        invoke(spell, "onServerCastComplete", level, spellLevel, caster, magicData, false);
        return false;
    }

    private static Object createMobMagicData(LivingEntity caster) {
        try {
            // A missing class makes findClass return null and fails here with a
            // NullPointerException, not the wrapped exception below. tryCastSpellNatively catches
            // either one.
            Object magicData = findClass(MAGIC_DATA_CLASS).getConstructor(boolean.class).newInstance(true);
            Object syncedData = findClass(SYNCED_SPELL_DATA_CLASS).getConstructor(LivingEntity.class).newInstance(caster);
            invoke(magicData, "setSyncedData", syncedData);
            return magicData;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Iron's Spellbooks MagicData is not available", e);
        }
    }

    /**
     * The registered spell, or null when Iron's is absent or the id resolves to its "none" spell.
     */
    private static Object resolveSpell(String spellId) {
        Class<?> registry = findClass(SPELL_REGISTRY_CLASS);
        if (registry == null || spellId == null || spellId.isBlank()) {
            return null;
        }
        Object spell = invokeOn(registry, null, "getSpell", spellId);
        // Compared by identity with the registry's "none" spell. A failed "none" call gives null,
        // which never equals a found spell.
        return spell == null || spell == invokeOn(registry, null, "none") ? null : spell;
    }

    private static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object mobCastSource() {
        return Enum.valueOf((Class<? extends Enum>) findClass(CAST_SOURCE_CLASS), "MOB");
    }

    private static Object invoke(Object target, String methodName, Object... args) {
        return target == null ? null : invokeOn(target.getClass(), target, methodName, args);
    }

    /**
     * Calls the public method of that name whose parameters take the arguments; any failure gives
     * null.
     */
    private static Object invokeOn(Class<?> type, Object target, String methodName, Object... args) {
        // The first public method with that name and fitting arguments wins. Among overloads with
        // the same parameter count, getMethods gives no fixed order.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                try {
                    // target.getClass() may be a non-public class, whose public methods cannot be
                    // invoked reflectively without this.
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (Throwable t) {
                    LOGGER.debug("Iron's Spellbooks call {} failed: {}", methodName, t.toString());
                    return null;
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Class<?> type = parameterTypes[i];
            // Only int and boolean are boxed for the check, so a long, float or other primitive
            // parameter never matches a boxed argument.
            if (type == int.class) {
                type = Integer.class;
            } else if (type == boolean.class) {
                type = Boolean.class;
            }
            // A null argument matches any parameter; for a primitive parameter the call then fails
            // and gives null.
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static int toInt(Object value) {
        // Null and non-numbers give 0, the "unknown" answer the public methods return.
        return value instanceof Number number ? number.intValue() : 0;
    }

    private static boolean containsAny(String text, String... words) {
        for (String word : words) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * What the combat handler needs to know of a spell: its kind and a name to log.
     */
    public static final class SpellMetadata {
        private final SpellType type;
        private final String displayName;

        SpellMetadata(SpellType type, String displayName) {
            this.type = type;
            this.displayName = displayName;
        }

        public SpellType getType() {
            return type;
        }

        /**
         * Damage and crowd control count as offensive.
         */
        public boolean isOffensive() {
            return type == SpellType.DAMAGE_OFFENSIVE || type == SpellType.CROWD_CONTROL;
        }

        public String getDisplayName() {
            return displayName;
        }

        public enum SpellType {
            DAMAGE_OFFENSIVE,
            CROWD_CONTROL,
            HEALING,
            BUFF_ENHANCEMENT,
            SUMMONING
        }
    }
}
