package com.example.minecoloniesmages.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.StandIn;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class MinecoloniesNativeAdapterTest {
    @Test
    void progressionLevelAndResearchComeFromClosestColony() throws Exception {
        // Example: the colony has a level 1 guard tower, barracks at levels 2 and 4, and a guard
        // tower at level 5. The answer is 4, the highest barracks, so guard towers do not count
        // under the barracks anchor.
        IColony colony = StandIn.colonyWithGuardTower(8000);
        StandIn.console("building " + colony.getID() + " barracks 2 8000 64 5", "building " + colony.getID() + " barracks 4 8010 64 5",
            "building " + colony.getID() + " guardtower 5 8020 64 5");
        BlockPos pos = new BlockPos(8001, 64, 1);

        assertEquals(4, MinecoloniesNativeAdapter.getMageTroopsLevel(colony.getWorld(), pos));
        // A null research id means the mage research, which starts locked; another id stays false
        // after the mage research is finished.
        assertFalse(MinecoloniesNativeAdapter.isCombatResearchUnlocked(colony.getWorld(), pos, null));
        StandIn.console("research finish " + colony.getID() + " combat/magetroops");
        assertTrue(MinecoloniesNativeAdapter.isCombatResearchUnlocked(colony.getWorld(), pos, null));
        assertFalse(MinecoloniesNativeAdapter.isCombatResearchUnlocked(colony.getWorld(), pos, "minecolonies:combat/other"));

        // An unknown anchor id falls back to barracks, a registered one is kept, and a malformed
        // id reports unregistered rather than throwing.
        assertEquals("minecolonies:barracks", MinecoloniesNativeAdapter.resolveEffectiveProgressionAnchorBuildingId("minecolonies:unknown"));
        assertEquals("minecolonies:guardtower", MinecoloniesNativeAdapter.resolveEffectiveProgressionAnchorBuildingId("minecolonies:guardtower"));
        assertFalse(MinecoloniesNativeAdapter.isBuildingTypeRegistered("Not an id!"));
        assertTrue(MinecoloniesNativeAdapter.hasNativeHudSupport("minecolonies:guardtower"));
        assertFalse(MinecoloniesNativeAdapter.hasNativeHudSupport("minecolonies:barracks"));
        assertTrue(MinecoloniesNativeAdapter.hasNativeMageCommandParity());
    }

    @Test
    void hostilesListAnswersForTheMagesGuardBuilding() throws Exception {
        IColony colony = StandIn.colonyWithGuardTower(9000);
        ICitizenData mage = StandIn.hiredMage(colony);
        StandIn.console("ignore " + colony.getID() + " 9000 64 0 skeleton", "citizen " + colony.getID() + " Bob 9000 64 0");

        // Zombies count as hostile for the mage's guard tower, the skeleton on its ignore list
        // does not, and citizens never do. Bob, who has no guard job, gets null instead of a
        // boolean.
        assertTrue(MinecoloniesNativeAdapter.isEntityInBuildingHostilesList(mage.getEntity(), Zombie.class.getName()));
        assertFalse(MinecoloniesNativeAdapter.isEntityInBuildingHostilesList(mage.getEntity(), Skeleton.class.getName()));
        assertFalse(MinecoloniesNativeAdapter.isEntityInBuildingHostilesList(mage.getEntity(), EntityCitizen.class.getName()));
        assertNull(MinecoloniesNativeAdapter.isEntityInBuildingHostilesList(colony.citizens.get(1).getEntity(), Zombie.class.getName()));
    }
}
