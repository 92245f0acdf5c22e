/*
 * Pulls spell-casting context out of arbitrary Forge events without compile-time types, by calling
 * no-argument accessors by name through reflection and using whatever comes back. findEntity,
 * findSpellId and findSpellTier each try a fixed list of accessor names in order. extractContext
 * gathers their results into one array, and asks IronsSpellsNativeAdapter for the tier when the
 * event carries none. deny blocks an event in two independent ways and tells the player why.
 */
package com.example.minecoloniesmages.event;

import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * No-op placeholder for gating Iron's Spellbooks events; registers no event subscriber.
 * The reflective helpers below extract spell context from events and can deny them.
 */
public final class SpellGateEventHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    private SpellGateEventHandler() {
    }

    /**
     * No-op.
     */
    public static void register() {
        // Intentionally empty.
    }

    private static void onAnyEvent(Event event) {
        // Placeholder only.
    }

    /**
     * Returns {Level, BlockPos, spell id or null, tier as Integer, Player or null}, or null when
     * no entity is found or its level or position is null; a non-null array may still have a null
     * id or a tier of -1.
     */
    private static Object[] extractContext(Event event) {
        Entity entity = findEntity(event);
        if (entity == null) {
            return null;
        }

        ResourceLocation spellId = findSpellId(event);
        int spellTier = findSpellTier(event);
        // The adapter is asked only when reflection gave no positive tier and an id exists; for
        // example, an event with none of the three level accessors yields -1, and the tier then
        // comes from the id string.
        if (spellTier <= 0 && spellId != null) {
            spellTier = IronsSpellsNativeAdapter.resolveSpellTier(spellId.toString());
        }

        Level level = entity.m_9236_();
        BlockPos pos = entity.m_20183_();
        if (level == null || pos == null) {
            return null;
        }

        // The player slot is filled only when the entity is a Player; other casters still give a
        // full context with null there.
        return new Object[]{level, pos, spellId, spellTier, entity instanceof Player player ? player : null};
    }

    /**
     * The first accessor that returns an Entity wins; a null or non-Entity result moves on to the
     * next name, and null is returned after all four miss.
     */
    private static Entity findEntity(Event event) {
        Object value = invokeNoArg(event, "getEntity");
        if (value instanceof Entity entity) {
            return entity;
        }
        value = invokeNoArg(event, "getPlayer");
        if (value instanceof Entity entity) {
            return entity;
        }
        value = invokeNoArg(event, "getLivingEntity");
        if (value instanceof Entity entity) {
            return entity;
        }
        value = invokeNoArg(event, "getCaster");
        if (value instanceof Entity entity) {
            return entity;
        }
        return null;
    }

    /**
     * A direct id on the event comes first, then an id dug out of the spell-data object, then one
     * dug out of the spell object.
     */
    private static ResourceLocation findSpellId(Event event) {
        Object value = invokeNoArg(event, "getSpellId");
        ResourceLocation direct = toResourceLocation(value);
        if (direct != null) {
            return direct;
        }

        Object spellData = invokeNoArg(event, "getSpellData");
        ResourceLocation fromData = drillSpellId(spellData);
        if (fromData != null) {
            return fromData;
        }

        Object spell = invokeNoArg(event, "getSpell");
        return drillSpellId(spell);
    }

    /**
     * Any Number is accepted, so an event whose getLevel returns a number is read as the tier
     * before spell data is checked; a non-numeric getLevel result falls through. -1 means no tier
     * was found.
     */
    private static int findSpellTier(Event event) {
        Object value = invokeNoArg(event, "getSpellLevel");
        if (value instanceof Number number) {
            return number.intValue();
        }

        value = invokeNoArg(event, "getLevel");
        if (value instanceof Number number) {
            return number.intValue();
        }

        Object spellData = invokeNoArg(event, "getSpellData");
        if (spellData != null) {
            Object level = invokeNoArg(spellData, "getLevel");
            if (level instanceof Number number) {
                return number.intValue();
            }
        }

        return -1;
    }

    private static ResourceLocation drillSpellId(Object holder) {
        if (holder == null) {
            return null;
        }

        Object id = invokeNoArg(holder, "getSpellId");
        ResourceLocation asKey = toResourceLocation(id);
        if (asKey != null) {
            return asKey;
        }

        id = invokeNoArg(holder, "getRegistryName");
        asKey = toResourceLocation(id);
        if (asKey != null) {
            return asKey;
        }

        id = invokeNoArg(holder, "getSpellResource");
        return toResourceLocation(id);
    }

    private static ResourceLocation toResourceLocation(Object value) {
        if (value instanceof ResourceLocation location) {
            return location;
        }
        if (value instanceof String raw) {
            return ResourceLocation.m_135820_(raw);
        }
        return null;
    }

    /**
     * getMethod sees only public methods, inherited ones included. A missing method, a null
     * target, or an exception thrown by the method itself all give null, the same as a method that
     * really returned null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Each step has its own try, so an event that cannot be cancelled still gets its result set to
     * DENY, and the reverse. The player is messaged only when non-null and the level flag f_46443_
     * is false.
     */
    private static void deny(Event event, Player player, String reason) {
        try {
            Method setCanceled = event.getClass().getMethod("setCanceled", boolean.class);
            setCanceled.invoke(event, true);
        } catch (Throwable ignored) {
        }

        try {
            Class<?> eventClass = Class.forName("net.minecraftforge.eventbus.api.Event");
            Class<?> resultClass = Class.forName("net.minecraftforge.eventbus.api.Event$Result");
            Object denyEnum = resultClass.getField("DENY").get(null);
            Method setResult = eventClass.getMethod("setResult", resultClass);
            setResult.invoke(event, denyEnum);
        } catch (Throwable ignored) {
        }

        if (player != null && !player.m_9236_().f_46443_) {
            player.m_5661_(Component.m_237113_("Mage progression gate: " + reason), true);
        }
        LOGGER.debug("Blocked Iron's Spellbooks event {}: {}", event.getClass().getSimpleName(), reason);
    }
}
