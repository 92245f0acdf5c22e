/*
 * Defines a MineColonies equipment type for spellbooks and the test that decides which item stacks
 * count as one. The type is registered through a deferred register, and its entries exist only
 * after register(bus) attaches that register to the mod event bus. Its equipment and level
 * callbacks both delegate to isSpellbookStack. That test requires the item's namespace to be
 * irons_spellbooks, then accepts instances of the spell book class when it loads, and otherwise
 * falls back to name matching on the registry path.
 */
package com.example.minecoloniesmages.registration;

import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModEquipmentTypesMages {
    private static final String IRONS_NAMESPACE = "irons_spellbooks";
    private static final String SPELL_BOOK_CLASS = "io.redspace.ironsspellbooks.item.SpellBook";

    /**
     * Cached result of the reflective class lookup: null means not tried yet, Void.class means the
     * lookup failed, and any other value is the loaded class.
     */
    private static Class<?> spellBookClass;

    public static final DeferredRegister<EquipmentTypeEntry> EQUIPMENT_TYPES = DeferredRegister.create(
        new ResourceLocation("minecolonies", "equipmenttypes"),
        "minecoloniesmages"
    );

    /**
     * The level is 1 for any accepted stack and -1 otherwise, so every spellbook ranks the same;
     * both callbacks ignore the type argument.
     */
    public static final RegistryObject<EquipmentTypeEntry> SPELLBOOK = EQUIPMENT_TYPES.register(
        "spellbook",
        () -> new EquipmentTypeEntry.Builder()
            .setRegistryName(new ResourceLocation("minecoloniesmages", "spellbook"))
            .setDisplayName(Component.m_237115_("item.minecoloniesmages.spellbook_tool"))
            .setIsEquipment((stack, type) -> isSpellbookStack(stack))
            .setEquipmentLevel((stack, type) -> isSpellbookStack(stack) ? 1 : -1)
            .build()
    );

    private ModEquipmentTypesMages() {
    }

    public static void register(final IEventBus bus) {
        EQUIPMENT_TYPES.register(bus);
    }

    public static boolean isSpellbookStack(final ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        // Items whose id from m_7981_ has an m_135827_ other than irons_spellbooks are rejected
        // here, before any class or name check, so the path fallback below only ever sees that
        // namespace.
        final ResourceLocation registryName = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (registryName == null || !IRONS_NAMESPACE.equals(registryName.m_135827_())) {
            return false;
        }

        final Item item = stack.m_41720_();
        final Class<?> bookClass = resolveSpellBookClass();
        if (bookClass != null && bookClass.isInstance(item)) {
            return true;
        }

        // Reached when the class is unavailable or the item is not an instance of it, so an item
        // of an unrelated class can still pass on its path alone.
        return matchesSpellbookPathFallback(registryName.m_135815_());
    }

    private static Class<?> resolveSpellBookClass() {
        // Void.class marks a lookup that already failed, so a missing class is not searched for
        // again on each call.
        if (spellBookClass != null) {
            return spellBookClass == Void.class ? null : spellBookClass;
        }

        synchronized (ModEquipmentTypesMages.class) {
            if (spellBookClass != null) {
                return spellBookClass == Void.class ? null : spellBookClass;
            }
            try {
                spellBookClass = Class.forName(SPELL_BOOK_CLASS);
            } catch (Throwable ignored) {
                spellBookClass = Void.class;
            }
        }

        return spellBookClass == Void.class ? null : spellBookClass;
    }

    private static boolean matchesSpellbookPathFallback(final String path) {
        if (path == null || path.isBlank()) {
            return false;
        }
        // Exclusions win over the positive patterns: a path like 'diamond_spell_book' is accepted,
        // but 'magic_scroll_journal' is rejected for containing 'scroll' even though it ends with
        // '_journal'.
        if (isObviouslyNotSpellbook(path)) {
            return false;
        }

        return path.endsWith("_spell_book")
            || path.endsWith("_spellbook")
            || path.contains("necronomicon")
            || path.contains("flimsy_journal")
            || path.endsWith("_journal");
    }

    private static boolean isObviouslyNotSpellbook(final String path) {
        // These are substring checks, not whole-word checks, so a path is rejected whenever a
        // listed fragment appears anywhere in it; for example 'crossbow' also matches 'bow'.
        return path.contains("scroll")
            || path.contains("staff")
            || path.contains("wand")
            || path.contains("crossbow")
            || path.contains("bow")
            || path.contains("sword")
            || path.contains("rapier")
            || path.contains("scythe")
            || path.contains("flamberge")
            || path.contains("claymore")
            || path.contains("magehunter")
            || path.contains("spellbreaker")
            || path.contains("_ink")
            || path.contains("essence")
            || path.contains("shard")
            || path.contains("upgrade")
            || path.contains("elixir")
            || path.contains("potion")
            || path.contains("tincture")
            || path.contains("ale")
            || path.contains("helmet")
            || path.contains("chestplate")
            || path.contains("leggings")
            || path.contains("boots")
            || path.contains("robe")
            || path.contains("hood")
            || path.contains("disc_");
    }
}
