/*
 * Sets up the mod. The constructor registers guard and equipment types on the mod bus, loads the
 * common config, adds the setup listeners and hooks command registration onto the global Forge
 * bus. Common setup checks for both MineColonies and Iron's Spellbooks. Only when both are present
 * does it register the mage modules, resolve and log the progression anchor building, and register
 * the spell gate and combat handlers; otherwise it logs an error and registers neither handler.
 * Client setup runs on the main thread and registers the mage modules whenever MineColonies is
 * present, with no spellbook check.
 */
package com.example.minecoloniesmages;

import com.example.minecoloniesmages.command.MageIntegrationCommand;
import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.event.MageGuardCombatHandler;
import com.example.minecoloniesmages.event.MageMilitaryIntegrationHandler;
import com.example.minecoloniesmages.event.SpellGateEventHandler;
import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;
import com.example.minecoloniesmages.integration.MinecoloniesNativeAdapter;
import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.example.minecoloniesmages.registration.ModGuardTypes;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("minecoloniesmages")
public class MinecoloniesMagesMod {
    public static final String MOD_ID = "minecoloniesmages";
    public static final String MOD_VERSION = "2.3";
    public static final String MOD_RELEASE = "v2.3-forge-1.20.1";

    private static final Logger LOGGER = LogManager.getLogger();

    public MinecoloniesMagesMod() {
        // Registers and setup listeners attach to the mod event bus during construction, before
        // the registration and setup events they wait for are fired.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModGuardTypes.register(modEventBus);
        ModEquipmentTypesMages.register(modEventBus);
        // This spec holds values such as the anchor building id, which commonSetup and the status
        // command read later, after Forge has loaded the config file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MageIntegrationConfig.COMMON_SPEC);

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);

        // Unlike the spell gate and combat handlers, this registration happens at construction,
        // with no dependency check.
        MageMilitaryIntegrationHandler.register();
        // Commands go on the global Forge bus because RegisterCommandsEvent is posted there. They
        // are registered whether or not the dependencies are present.
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        LOGGER.info("Minecolonies Mages {} ({}) initializing...", MOD_VERSION, MOD_RELEASE);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Minecolonies Mages common setup start");
        boolean minecoloniesPresent = MinecoloniesNativeAdapter.isMinecoloniesPresent();
        boolean ironsSpellsPresent = IronsSpellsNativeAdapter.isIronsSpellbooksPresent();

        LOGGER.info("MineColonies detected: {}", minecoloniesPresent);
        LOGGER.info("Iron's Spellbooks detected: {}", ironsSpellsPresent);

        // Both mods are required. If only one is present, the method falls through to the error
        // log at the end.
        if (minecoloniesPresent && ironsSpellsPresent) {
            MageMilitaryIntegrationHandler.ensureMageModulesRegistered();
            String progressionAnchorBuildingId = MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.get();
            // The configured id may not be registered. The adapter then yields a fallback alias,
            // or null when nothing resolves, and that result picks the warning logged below.
            String effectiveMageBuildingId = MinecoloniesNativeAdapter.resolveEffectiveProgressionAnchorBuildingId(progressionAnchorBuildingId);
            boolean buildingTypeRegistered = MinecoloniesNativeAdapter.isBuildingTypeRegistered(progressionAnchorBuildingId);
            boolean nativeHud = MinecoloniesNativeAdapter.hasNativeHudSupport(progressionAnchorBuildingId);
            boolean commandParity = MinecoloniesNativeAdapter.hasNativeMageCommandParity();
            LOGGER.info("Configured mage progression anchor building id: {}", progressionAnchorBuildingId);
            LOGGER.info("Effective native mage building id: {}", effectiveMageBuildingId == null ? "none" : effectiveMageBuildingId);
            LOGGER.info("Native building registration present: {}", buildingTypeRegistered);
            LOGGER.info("Native HUD support available: {}", nativeHud);
            LOGGER.info("Native mage command parity available: {}", commandParity);
            // Null is checked first, so the alias warning applies only when some id was resolved.
            // For example, an unregistered configured id with an alias found gives the second
            // warning, and nothing resolved gives the first.
            if (effectiveMageBuildingId == null) {
                LOGGER.warn("No native mage building id could be resolved. Fallback building-level logic remains active.");
            } else if (!buildingTypeRegistered) {
                LOGGER.warn("Configured mage progression anchor building id '{}' is not registered; using native fallback alias '{}'.",
                    progressionAnchorBuildingId,
                    effectiveMageBuildingId);
            }
            // Both handlers are registered here only after both presence checks pass.
            SpellGateEventHandler.register();
            MageGuardCombatHandler.register();
            LOGGER.info("Spell progression gate registered (native MineColonies + Iron's Spellbooks flow)");
            LOGGER.info("Mage guard combat casting handler registered");
            // Returning early keeps the dependency error below for the missing-mod path only.
            return;
        }

        LOGGER.error("Required dependencies are missing or incompatible. minecolonies={} irons_spellbooks={}",
            minecoloniesPresent,
            ironsSpellsPresent);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the lambda on the main thread rather than on a parallel setup worker.
        // The MineColonies check is repeated because client setup does not depend on the result of
        // commonSetup.
        event.enqueueWork(() -> {
            if (!MinecoloniesNativeAdapter.isMinecoloniesPresent()) {
                return;
            }
            MageMilitaryIntegrationHandler.ensureMageModulesRegistered();
            LOGGER.info("Mage recruitment module registered on client");
        });
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        MageIntegrationCommand.register(event.getDispatcher());
    }
}
