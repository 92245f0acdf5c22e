package com.example.minecoloniesmages;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.level.ServerLevel;

import standin.Launcher;

/**
 * Starts the stand-in server as the README command does: in another JVM fed console lines, or once
 * in this JVM for tests that look at the world afterwards.
 */
public final class StandIn {
    /**
     * One in-JVM server is shared by every test in this JVM. Tests using it keep their colonies at
     * different x coordinates so they do not interfere.
     */
    private static Launcher launcher;

    private StandIn() {
    }

    /** Runs the server in its own JVM on the run directory, feeds it the lines and "stop", returns its output. */
    public static String runServer(Path runDir, boolean client, String... lines) throws Exception {
        // The child uses this JVM's java, its classpath and the agent jar named by the agent.jar
        // property, so it loads the same classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-javaagent:" + System.getProperty("agent.jar"), "-cp", System.getProperty("java.class.path"),
            "standin.Launcher", "--dir", runDir.toString()));
        if (client) {
            command.add("--client");
        }
        // Stderr is merged into stdout so assertions see both streams, and the child cannot block
        // on an unread error pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            // The trailing stop makes the server exit, so the read below reaches end of stream.
            // With no lines, an empty line comes before stop.
            input.write(String.join("\n", lines) + "\nstop\n");
        }
        // This blocks until the child closes its output, so the output is complete before the
        // wait.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(60, TimeUnit.SECONDS);
        return output;
    }

    /** Runs the console lines on the server in this JVM, started on first use, and returns what they printed. */
    public static synchronized String console(String... lines) throws Exception {
        if (launcher == null) {
            launcher = Launcher.start(Files.createTempDirectory("mages"), false);
        }
        return capture(() -> {
            for (String line : lines) {
                launcher.execute(line);
            }
        });
    }

    public static ServerLevel level() throws Exception {
        // With no lines, this only starts the shared server if it is not running yet.
        console();
        return launcher.level();
    }

    public static String capture(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Output is captured only until the finally block restores the real stream.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        // The captured text is echoed to the real output so it still shows in the test log.
        original.print(output.toString(StandardCharsets.UTF_8));
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Makes a colony at x (tests keep theirs far apart) with a level 1 guard tower at its center. */
    public static IColony colonyWithGuardTower(int x) throws Exception {
        console("colony Test " + x + " 64 0");
        // The new colony is last in the list, and its id equals the list size because ids count up
        // from 1.
        console("building " + IColonyManager.getInstance().getColonies().size() + " guardtower 1 " + x + " 64 0");
        return IColonyManager.getInstance().getColonies().get(IColonyManager.getInstance().getColonies().size() - 1);
    }

    /** Adds a citizen at the colony's center and hires it as a mage there, after finishing the research. */
    public static ICitizenData hiredMage(IColony colony) throws Exception {
        int x = colony.getCenter().x();
        console("citizen " + colony.getID() + " Mage " + x + " 64 0", "research finish " + colony.getID() + " combat/magetroops");
        // The citizen count is used as the new citizen's id, which holds only while ids run 1, 2,
        // 3 with no gaps.
        console("hire " + colony.getID() + " " + colony.citizens.size() + " " + x + " 64 0 mage");
        return colony.citizens.get(colony.citizens.size() - 1);
    }
}
