// Stand-in for MineColonies' Tool requestable.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;

/**
 * Holds only the equipment type, with no level range as in MineColonies.
 */
public record Tool(EquipmentTypeEntry getEquipmentType) {
    @Override
    public String toString() {
        return "Tool[" + getEquipmentType.getRegistryName() + "]";
    }
}
