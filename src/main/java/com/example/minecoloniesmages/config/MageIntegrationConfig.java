/*
 * Declares the common Forge config spec for the mage integration in one static initializer. Every
 * option is defined on the shared builder inside a single pushed section, the section is popped,
 * and only then is the spec built. The public static fields are the handles other code reads
 * option values through, and all of them are assigned in that block before COMMON_SPEC exists.
 */
package com.example.minecoloniesmages.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class MageIntegrationConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec COMMON_SPEC;

    public static ForgeConfigSpec.BooleanValue ENABLE_NATIVE_MINECOLONIES_FLOW;
    public static ForgeConfigSpec.BooleanValue REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS;
    public static ForgeConfigSpec.BooleanValue REQUIRE_MAGE_PROGRESSION_ANCHOR_FOR_SPELL_TEACHING;
    public static ForgeConfigSpec.ConfigValue<String> MAGE_PROGRESSION_ANCHOR_BUILDING_ID;
    public static ForgeConfigSpec.ConfigValue<String> COMBAT_RESEARCH_ID;
    public static ForgeConfigSpec.IntValue DEFAULT_MAX_TIER_WITHOUT_UPGRADES;
    public static ForgeConfigSpec.IntValue HOUSE_LEVEL_FOR_TIER_2;
    public static ForgeConfigSpec.IntValue HOUSE_LEVEL_FOR_TIER_3;

    static {
        // Every define between this push and the pop below is nested under this section name in
        // the config file.
        BUILDER.push("Mage Native Integration");

        ENABLE_NATIVE_MINECOLONIES_FLOW = BUILDER
                .comment("Use MineColonies native progression/building/command flows whenever possible")
                .define("enableNativeMinecoloniesFlow", true);

        REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS = BUILDER
                .comment("Mage recruit unlock depends on completing the Mage Troops combat research")
                .define("requireCombatResearchForMageTroops", true);

        REQUIRE_MAGE_PROGRESSION_ANCHOR_FOR_SPELL_TEACHING = BUILDER
                .comment("Spells can only be taught when the colony has the mage recruit progression requirements met")
                .define("requireMageProgressionAnchorForSpellTeaching", true);

        MAGE_PROGRESSION_ANCHOR_BUILDING_ID = BUILDER
                .comment("Native military building id used as mage progression anchor (defaults to MineColonies Barracks)")
                .define("mageProgressionAnchorBuildingId", "minecolonies:barracks");

        COMBAT_RESEARCH_ID = BUILDER
                .comment("Research id used as native unlock gate for mage flow")
                .define("combatResearchId", "minecolonies:combat/magetroops");

        // Accepted range is 1 to 10 with default 1; the two house-level options below use 1 to 20,
        // with defaults 2 and 4.
        DEFAULT_MAX_TIER_WITHOUT_UPGRADES = BUILDER
                .comment("Fallback max spell tier before mage progression is applied")
                .defineInRange("defaultMaxTierWithoutUpgrades", 1, 1, 10);

        HOUSE_LEVEL_FOR_TIER_2 = BUILDER
                .comment("Required mage progression level to allow tier 2 spells")
                .defineInRange("houseLevelForTier2", 2, 1, 20);

        HOUSE_LEVEL_FOR_TIER_3 = BUILDER
                .comment("Required mage progression level to allow tier 3 spells")
                .defineInRange("houseLevelForTier3", 4, 1, 20);

        // Pop must come before build so the section is closed; any define made after build would
        // not be part of COMMON_SPEC.
        BUILDER.pop();
        COMMON_SPEC = BUILDER.build();
    }
}
