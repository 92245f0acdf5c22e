/*
 * Tests the mage integration end to end. Each test starts the shared server through StandIn,
 * drives it with console commands such as citizen, hire, research, give, ignore, spawn and tick,
 * and checks the printed output or the colony and entity state. Each colony sits at its own x
 * coordinate, at least 500 apart, and near() looks only within 100 of a colony's center. That way,
 * entities that earlier tests left in the shared world do not affect later assertions.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.command.MageIntegrationCommand;
import com.example.minecoloniesmages.integration.MinecoloniesIntrospectionLogger;
import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.example.minecoloniesmages.registration.ModGuardTypes;
import com.example.minecoloniesmages.service.MageTierRules;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.guardtype.GuardType;
import com.minecolonies.api.colony.jobs.ModJobs;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The mage's jobs on one stand-in server started in this JVM as the launcher starts it; each test
 * keeps its colony far from the others.
 */
class MageJobsTest {
    /**
     * Builds a one-item stack from the registry entry found for the id string.
     */
    private static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)));
    }

    /**
     * Compares only the x axis. Example: for the colony at 3000, a zombie at 3020 counts, while
     * anything from the colony at 2000 is 1000 away and does not.
     */
    private static List<LivingEntity> near(IColony colony) {
        return colony.getWorld().getEntities().stream().filter(entity -> Math.abs(entity.m_20185_() - colony.getCenter().x()) < 100)
            .filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).toList();
    }

    @Test
    void mixinRegistersMageJobWithArcherView() throws Exception {
        StandIn.console();
        var mageEntry = IMinecoloniesAPI.getInstance().getJobRegistry().getValue(new ResourceLocation("minecolonies", "mage"));

        // produceJob is given a null citizen; only the produced job's class is checked.
        assertInstanceOf(JobMage.class, mageEntry.produceJob(null));
        // The mage job reuses the archer's job view producer instead of having its own.
        assertEquals(ModJobs.archer.get().getJobViewProducer(), mageEntry.getJobViewProducer());
    }

    @Test
    void mageGuardTypeAndSpellbookEquipmentTypeAreRegistered() throws Exception {
        StandIn.console();
        GuardType mage = (GuardType) ModGuardTypes.MAGE.get();
        var spellbook = ModEquipmentTypesMages.SPELLBOOK.get();

        assertEquals(new ResourceLocation("minecoloniesmages", "mage"), mage.getRegistryName());
        assertInstanceOf(JobMage.class, mage.getJobEntry().get().produceJob(null));
        assertEquals(new ResourceLocation("minecoloniesmages", "spellbook"), spellbook.getRegistryName());
        // The gold spell book counts as spellbook equipment, while a staff and a plain sword do
        // not.
        assertTrue(spellbook.checkIsEquipment(item("irons_spellbooks:gold_spell_book")));
        assertFalse(spellbook.checkIsEquipment(item("irons_spellbooks:blood_staff")));
        assertFalse(spellbook.checkIsEquipment(item("minecraft:iron_sword")));
    }

    @Test
    void hiringMageWaitsForCombatResearch() throws Exception {
        IColony colony = StandIn.colonyWithGuardTower(1000);
        int id = colony.getID();
        StandIn.console("citizen " + id + " Merlin 1000 64 0");

        // The research is not yet finished, so the mage module's assignCitizen logs its "refused"
        // line and the hire fails.
        assertTrue(StandIn.console("hire " + id + " 1 1000 64 0 mage").contains("refused"));
        // Finishing the research reaches onResearchStateChanged, whose log line carries the "open"
        // text matched here.
        assertTrue(StandIn.console("research finish " + id + " combat/magetroops").contains("Mage recruiting is open for colony " + id));
        assertTrue(StandIn.console("hire " + id + " 1 1000 64 0 mage").contains("Hired Merlin as mage"));
        // The citizen created above is the first one in the list and now holds JobMage.
        assertInstanceOf(JobMage.class, colony.citizens.get(0).getJob());
        // A reset produces the same log line, now reading "closed".
        assertTrue(StandIn.console("research reset " + id + " combat/magetroops").contains("Mage recruiting is closed for colony " + id));
        // A research id that does not exist gets its own reply and does not log a recruiting
        // state.
        assertTrue(StandIn.console("research finish " + id + " combat/unknown").contains("Unknown research"));
    }

    @Test
    void mageRequestsSpellbookUntilItHoldsOne() throws Exception {
        IColony colony = StandIn.colonyWithGuardTower(2000);
        ICitizenData mage = StandIn.hiredMage(colony);
        StandIn.console("tick 2");
        // After two ticks the first request in the manager is the mage's equipment request.
        IRequest<?> request = colony.getRequestManager().requests.values().iterator().next();

        assertEquals(RequestState.CREATED, request.getState());
        // The request offers both spell books, gold first, then iron.
        assertEquals(List.of("irons_spellbooks:gold_spell_book", "irons_spellbooks:iron_spell_book"),
            ((StackList) request.getRequest()).getStacks().stream().map(stack -> stack.m_41720_().toString()).toList());
        // Once the mage gets an iron spell book, the open request is cancelled. The count staying
        // at 1 shows the cancelled request is kept and no new one is raised.
        StandIn.console("give " + colony.getID() + " " + mage.getId() + " irons_spellbooks:iron_spell_book fireball:1", "tick 2");
        assertEquals(RequestState.CANCELLED, request.getState());
        assertEquals(1, colony.getRequestManager().requests.size());
        assertTrue(mage.getEntity().m_21120_(InteractionHand.MAIN_HAND).toString().contains("iron_spell_book"));
    }

    @Test
    void mageKillsZombiesHealsAllyAndSummons() throws Exception {
        IColony colony = StandIn.colonyWithGuardTower(3000);
        ICitizenData mage = StandIn.hiredMage(colony);
        int id = colony.getID();
        // The second citizen is created with 8 as its last argument, and the assertion below
        // expects a value above that after the run. Both zombies are placed within near()'s range.
        StandIn.console("citizen " + id + " Bob 2996 64 -2 8", "player Steve 2994 64 4",
            "give " + id + " " + mage.getId() + " irons_spellbooks:iron_spell_book fireball:3 lightning_bolt:2 heal:2 summon_vex:1 slowness:1",
            "spawn zombie 3020 64 0", "spawn zombie 3019 64 -6");
        // Six hundred ticks give the mage time to cast the spells it was given.
        String output = StandIn.console("tick 600");

        // Every zombie near this colony must be gone by the end of the run.
        assertTrue(near(colony).stream().noneMatch(Zombie.class::isInstance), output);
        assertTrue(colony.citizens.get(1).getEntity().m_21223_() > 8.0F, output);
        // The summon is seen only through the join line in the output.
        assertTrue(output.contains("joined: summoned_vex"), output);
        // The player must still read 20.0 afterwards.
        assertTrue(near(colony).stream().filter(entity -> entity.getTypeName().equals("Steve")).allMatch(steve -> steve.m_21223_() == 20.0F));
        assertNull(mage.getEntity().m_5448_(), output);
        // A skeleton spawned after the first run must also be gone within 300 further ticks.
        output = StandIn.console("spawn skeleton 3000 64 18", "tick 300");
        assertTrue(near(colony).stream().noneMatch(entity -> entity.getTypeName().equals("skeleton")), output);
    }

    /**
     * The polar bear is summoned at once, during the cast call; the vex over its cast time. The run stops
     * before the ignored skeleton can kill the mage, whose summon then no longer spares it.
     */
    @ParameterizedTest
    @CsvSource({"4000, summon_vex, summoned_vex", "4500, summon_polar_bear, summoned_polar_bear"})
    void ignoredMonsterIsSparedByMageAndItsSummon(int x, String spell, String summon) throws Exception {
        // The two rows use x = 4000 and 4500, which is far enough apart for near() to keep their
        // entities separate.
        IColony colony = StandIn.colonyWithGuardTower(x);
        ICitizenData mage = StandIn.hiredMage(colony);
        // The skeleton at x+6 is nearer than the zombie at x+12 and is on the tower's ignore list.
        // Per MinecoloniesNativeAdapter, the list id's path, with underscores dropped, is matched
        // against the lower-cased simple class name.
        StandIn.console("give " + colony.getID() + " " + mage.getId() + " irons_spellbooks:iron_spell_book " + spell + ":1",
            "ignore " + colony.getID() + " " + x + " 64 0 skeleton", "spawn skeleton " + (x + 6) + " 64 6", "spawn zombie " + (x + 12) + " 64 0");
        String output = StandIn.console("tick 200");

        LivingEntity skeleton = near(colony).stream().filter(entity -> entity.getTypeName().equals("skeleton")).findFirst().orElseThrow();
        assertTrue(output.contains("joined: " + summon), output);
        // The ignored skeleton is never hit, so it keeps 20.0.
        assertEquals(20.0F, skeleton.m_21223_(), output);
        // The zombie takes exactly one recorded hit, from 20.0 to 17.0.
        assertTrue(output.contains("zombie#") && output.contains("health 20.0 -> 17.0"), output);
    }

    @Test
    void recordedMageWhoLostItsJobGetsItBack() throws Exception {
        IColony colony = StandIn.colonyWithGuardTower(5000);
        ICitizenData mage = StandIn.hiredMage(colony);
        // The first entity is added while the data still holds JobMage, so the join handler
        // records the citizen under "overworld:" plus the colony id.
        colony.getWorld().m_7967_(new EntityCitizen(colony.getWorld(), mage));
        mage.setJob(null);
        // The job was cleared before this second join, so the handler's restore branch is the one
        // tested.
        String output = StandIn.capture(() -> colony.getWorld().m_7967_(new EntityCitizen(colony.getWorld(), mage)));

        assertInstanceOf(JobMage.class, mage.getJob());
        assertTrue(output.contains("Restored the mage job of citizen " + mage.getId() + " in colony overworld:" + colony.getID()), output);
        StandIn.console("citizen " + colony.getID() + " Bob 5000 64 0");
        // A new citizen who was never recorded stays without a job; the restore needs an earlier
        // record.
        assertNull(colony.citizens.get(1).getJob());
    }

    @Test
    void mageNeverKeepsOrUsesPotions() throws Exception {
        IColony colony = StandIn.colonyWithGuardTower(6000);
        ICitizenData mage = StandIn.hiredMage(colony);
        // After one tick the given potion is no longer in inventory slot 0.
        StandIn.console("give " + colony.getID() + " " + mage.getId() + " potion", "tick 1");
        EntityCitizen entity = mage.getEntity();

        assertTrue(entity.getInventoryCitizen().getStackInSlot(0).m_41619_());
        // Even a potion placed straight into the main hand does not leave m_6117_ true after
        // m_6672_.
        entity.m_21008_(InteractionHand.MAIN_HAND, item("minecraft:potion"));
        entity.m_6672_(InteractionHand.MAIN_HAND);
        assertFalse(entity.m_6117_());
    }

    @Test
    void tierRulesFollowConfiguredThresholds() throws Exception {
        StandIn.console();
        // Expected mapping: troops level 1 allows tier 1, level 3 tier 2 and level 4 tier 3. These
        // numbers depend on the configured thresholds.
        assertEquals(1, MageTierRules.maxAllowedTierForTroopsLevel(1));
        assertEquals(2, MageTierRules.maxAllowedTierForTroopsLevel(3));
        assertEquals(3, MageTierRules.maxAllowedTierForTroopsLevel(4));
    }

    @Test
    void introspectionDumpLogsHostClassesOnce() throws Exception {
        StandIn.console();
        // The second call prints nothing, so the dump happens only once per run.
        String first = StandIn.capture(MinecoloniesIntrospectionLogger::dumpOnce);
        String second = StandIn.capture(MinecoloniesIntrospectionLogger::dumpOnce);

        assertTrue(first.contains("[MAGES-INTROSPECT] Class: com.minecolonies.apiimp.initializer.ModJobsInitializer"), first);
        assertTrue(first.contains("$injectMageJob(CallbackInfo)"), first);
        // A class that cannot be inspected is logged as a failure, and the dump still includes the
        // other classes.
        assertTrue(first.contains("Failed to inspect com.minecolonies.core.colony.jobs.JobDruid"), first);
        assertEquals("", second);
    }

    @Test
    void statusCommandNeedsPermissionLevelTwo() {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MageIntegrationCommand.register(dispatcher);

        // A source at permission level 0 cannot run the command and gets a CommandSyntaxException.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("minecoloniesmages howto", new CommandSourceStack(null, 0)));
        assertTrue(StandIn.capture(() -> {
            try {
                dispatcher.execute("minecoloniesmages howto", new CommandSourceStack(null, 2));
            } catch (CommandSyntaxException e) {
                // At level 2 the command must run, so an exception here fails the test instead of
                // being swallowed.
                throw new IllegalStateException(e);
            }
        }).contains("How to get mages"));
    }
}
