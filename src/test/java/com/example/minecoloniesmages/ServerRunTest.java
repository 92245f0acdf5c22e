package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in its own JVM, as the README command does, and reads its console.
 */
class ServerRunTest {
    /**
     * JUnit makes a new directory for each test method, so nothing carries over between tests.
     */
    @TempDir
    Path runDir;

    @Test
    void serverStartDetectsBothModsAndAnswersCommands() throws Exception {
        // Status runs before and after the research command, so the two reports differ only in the
        // research line.
        String output = StandIn.runServer(runDir, false,
            "colony Alpha 0 64 0", "building 1 barracks 3 5 64 5", "player Steve 2 64 2",
            "as Steve /minecoloniesmages status", "research finish 1 combat/magetroops", "as Steve /minecoloniesmages status",
            "/minecoloniesmages howto");

        assertTrue(output.contains("[MAGES-MIXIN] Registered ModJobs.mage with JobMage producer"), output);
        assertTrue(output.contains("MineColonies detected: true"), output);
        assertTrue(output.contains("Iron's Spellbooks detected: true"), output);
        assertTrue(output.contains("Mage guard combat casting handler registered"), output);
        assertFalse(output.contains("Mage recruitment module registered on client"), output);
        // The level 3 barracks gives level 3, and the newline pins the research line right after
        // it.
        assertTrue(output.contains("- Nearby colony mage progression level: 3\n- Combat research unlocked: false"), output);
        assertTrue(output.contains("- Nearby colony mage progression level: 3\n- Combat research unlocked: true"), output);
        assertTrue(output.contains("Note: Mage is injected as a third guard type, not a separate hut."), output);
    }

    @Test
    void clientStartRegistersRecruitmentModuleAndModelType() throws Exception {
        String output = StandIn.runServer(runDir, true);

        assertTrue(output.contains("Mage recruitment module registered on client"), output);
        assertTrue(output.contains("Registered mage citizen model type minecoloniesmages:mage"), output);
    }

    @Test
    void configIsWrittenWithDefaultsThenReadBackAndCorrected() throws Exception {
        StandIn.runServer(runDir, false);
        Path config = runDir.resolve("config/minecoloniesmages-common.toml");
        String defaults = Files.readString(config);
        assertTrue(defaults.contains("mageProgressionAnchorBuildingId = \"minecolonies:barracks\""), defaults);

        // Two edits: the anchor id, which is kept, and houseLevelForTier2 = 50, which is refused.
        Files.writeString(config, defaults.replace("\"minecolonies:barracks\"", "\"minecolonies:guardtower\"")
            .replace("houseLevelForTier2 = 2", "houseLevelForTier2 = 50"));
        String output = StandIn.runServer(runDir, false, "/minecoloniesmages status");

        // Only the tier 2 house level counts as corrected, and the file on disk holds 2 again.
        assertTrue(output.contains("(1 values corrected)"), output);
        assertTrue(output.contains("- Mage progression anchor building id: minecolonies:guardtower"), output);
        assertTrue(Files.readString(config).contains("houseLevelForTier2 = 2"));
    }

    @Test
    void mageCitizenRecordSurvivesRestart() throws Exception {
        // The first run builds a level 1 guard tower and citizen 1 named Merlin, finishes the mage
        // research and hires Merlin as a mage.
        StandIn.runServer(runDir, false, "colony Alpha 0 64 0", "building 1 guardtower 1 0 64 0", "citizen 1 Merlin 0 64 0",
            "research finish 1 combat/magetroops", "hire 1 1 0 64 0 mage");
        String second = StandIn.runServer(runDir, false);
        // The second start gets no console lines, yet it must still print the persistence add
        // message.
        assertTrue(second.contains("PERSISTENCE DATA ADD: Entry was new"), second);

        String third = StandIn.runServer(runDir, false, "list");
        assertTrue(third.contains("PERSISTENCE DATA GET:   - overworld:1|1"), third);
        assertTrue(third.contains("Merlin") && third.contains("job JobMage"), third);
    }
}
