/*
 * Adds the /minecoloniesmages command with status and howto subcommands, open only to sources with
 * permission level 2. Status runs the same adapter checks that commonSetup logs and sends each
 * result as a chat line. When a player runs it, it also reports the mage progression level and
 * combat research state found at that player's position. Howto prints fixed recruiting steps. Both
 * return 1 as the command result.
 */
package com.example.minecoloniesmages.command;

import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.integration.MinecoloniesNativeAdapter;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class MageIntegrationCommand {

    private MageIntegrationCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root node, so it covers both subcommands. The root has
        // no executes of its own, so running it without a subcommand does nothing useful.
        dispatcher.register(
            Commands.m_82127_("minecoloniesmages")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status")
                    .executes(ctx -> showStatus(ctx.getSource())))
                .then(Commands.m_82127_("howto")
                    .executes(ctx -> showHowTo(ctx.getSource())))
        );
    }

    private static int showStatus(CommandSourceStack source) {
        boolean minecoloniesPresent = MinecoloniesNativeAdapter.isMinecoloniesPresent();
        // buildingId is the raw config value. The effective id differs when the configured id is
        // not registered, and it is null, printed as none, when no id resolves.
        String buildingId = MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.get();
        String effectiveBuildingId = MinecoloniesNativeAdapter.resolveEffectiveProgressionAnchorBuildingId(buildingId);
        boolean buildingRegistered = MinecoloniesNativeAdapter.isBuildingTypeRegistered(buildingId);
        boolean hudNative = MinecoloniesNativeAdapter.hasNativeHudSupport(buildingId);
        boolean commandParity = MinecoloniesNativeAdapter.hasNativeMageCommandParity();

        // The false flag sends each line only to the caller, without broadcasting it to other
        // operators.
        source.m_288197_(() -> Component.m_237113_("[Minecolonies Mages] Native integration status:"), false);
        source.m_288197_(() -> Component.m_237113_("- MineColonies present: " + minecoloniesPresent), false);
        source.m_288197_(() -> Component.m_237113_("- Mage progression anchor building id: " + buildingId), false);
        source.m_288197_(() -> Component.m_237113_("- Effective native mage building id: " + (effectiveBuildingId == null ? "none" : effectiveBuildingId)), false);
        source.m_288197_(() -> Component.m_237113_("- Building registered: " + buildingRegistered), false);
        source.m_288197_(() -> Component.m_237113_("- Native HUD support: " + hudNative), false);
        source.m_288197_(() -> Component.m_237113_("- Mage command parity: " + commandParity), false);

        // The player is null when the command runs from the console or a command block, so the
        // position-based colony lookups are skipped in that case.
        ServerPlayer player = source.m_230896_();
        if (player != null) {
            // Both lookups take the player's level and block position, so the result depends on
            // where the player stands.
            int mageLevel = MinecoloniesNativeAdapter.getMageTroopsLevel(player.m_9236_(), player.m_20183_());
            boolean research = MinecoloniesNativeAdapter.isCombatResearchUnlocked(player.m_9236_(), player.m_20183_(), null);
            source.m_288197_(() -> Component.m_237113_("- Nearby colony mage progression level: " + mageLevel), false);
            source.m_288197_(() -> Component.m_237113_("- Combat research unlocked: " + research), false);
        }

        return 1;
    }

    private static int showHowTo(CommandSourceStack source) {
        // All lines are fixed text and read no game or config state.
        source.m_288197_(() -> Component.m_237113_("[Minecolonies Mages] How to get mages (military recruit flow):"), false);
        source.m_288197_(() -> Component.m_237113_("1) Unlock the Mage recruit research in the Combat tree."), false);
        source.m_288197_(() -> Component.m_237113_("2) Open a military building like Barracks, Barracks Tower, or Guard Tower."), false);
        source.m_288197_(() -> Component.m_237113_("3) Choose the new Mage option alongside Soldier and Archer where the building supports it."), false);
        source.m_288197_(() -> Component.m_237113_("4) Recruit the mage as you would any other guard type."), false);
        source.m_288197_(() -> Component.m_237113_("5) Use /minecoloniesmages status to verify the effective building and research state."), false);
        source.m_288197_(() -> Component.m_237113_("Note: Mage is injected as a third guard type, not a separate hut."), false);
        return 1;
    }
}
