// Stand-in for Iron's Spellbooks' mod class: registers its spell books (and a staff) as items.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    private IronsSpellbooks() {
    }

    public static void init() {
        BuiltInRegistries.f_257033_.register(new ResourceLocation(MODID, "iron_spell_book"), new SpellBook(6));
        BuiltInRegistries.f_257033_.register(new ResourceLocation(MODID, "gold_spell_book"), new SpellBook(8));
        BuiltInRegistries.f_257033_.register(new ResourceLocation(MODID, "blood_staff"), new Item());
    }
}
