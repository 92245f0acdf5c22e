/*
 * Maps a troops level to the highest mage tier allowed, testing configured level thresholds from
 * tier 3 down and otherwise returning a configured default.
 */
package com.example.minecoloniesmages.service;

import com.example.minecoloniesmages.config.MageIntegrationConfig;

public final class MageTierRules {
    private MageTierRules() {
    }

    public static int maxAllowedTierForTroopsLevel(int mageTroopsLevel) {
        if (mageTroopsLevel >= MageIntegrationConfig.HOUSE_LEVEL_FOR_TIER_3.get()) {
            return 3;
        }
        if (mageTroopsLevel >= MageIntegrationConfig.HOUSE_LEVEL_FOR_TIER_2.get()) {
            return 2;
        }
        // Below both thresholds the tier comes straight from config, so it is not fixed at 1.
        return MageIntegrationConfig.DEFAULT_MAX_TIER_WITHOUT_UPGRADES.get();
    }
}
