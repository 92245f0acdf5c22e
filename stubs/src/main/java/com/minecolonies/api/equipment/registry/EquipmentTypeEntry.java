// Stand-in for MineColonies' EquipmentTypeEntry.
package com.minecolonies.api.equipment.registry;

import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Exposes only the registry name and the equipment check; the display name and level function are
 * stored but have no getters here, unlike MineColonies' entry.
 */
public final class EquipmentTypeEntry {
    private final ResourceLocation registryName;
    private final Component displayName;
    private final BiPredicate<ItemStack, EquipmentTypeEntry> isEquipment;
    private final BiFunction<ItemStack, EquipmentTypeEntry, Integer> equipmentLevel;

    private EquipmentTypeEntry(final Builder builder) {
        this.registryName = builder.registryName;
        this.displayName = builder.displayName;
        this.isEquipment = builder.isEquipment;
        this.equipmentLevel = builder.equipmentLevel;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public boolean checkIsEquipment(final ItemStack stack) {
        return isEquipment.test(stack, this);
    }

    public static class Builder {
        private ResourceLocation registryName;
        private Component displayName;
        private BiPredicate<ItemStack, EquipmentTypeEntry> isEquipment;
        private BiFunction<ItemStack, EquipmentTypeEntry, Integer> equipmentLevel;

        public Builder setRegistryName(final ResourceLocation registryName) {
            this.registryName = registryName;
            return this;
        }

        public Builder setDisplayName(final Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setIsEquipment(final BiPredicate<ItemStack, EquipmentTypeEntry> isEquipment) {
            this.isEquipment = isEquipment;
            return this;
        }

        public Builder setEquipmentLevel(final BiFunction<ItemStack, EquipmentTypeEntry, Integer> equipmentLevel) {
            this.equipmentLevel = equipmentLevel;
            return this;
        }

        public EquipmentTypeEntry build() {
            return new EquipmentTypeEntry(this);
        }
    }
}
