package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The updater brings lib/ in line with what the stand-in lists for the apps type. */
class UpdaterSyncTest {

    @BeforeAll
    static void server() throws Exception {
        WildFly.start();
    }

    @Test
    void downloadsNewAndChangedJarsThenFindsNothing(@TempDir Path folder) throws Exception {
        // fresh is absent locally and changed is present with older content, so the first run must
        // fetch both.
        Path fresh = Updater.served("sync", "app", "fresh", "fresh 1");
        Path changed = Updater.served("sync", "ext", "changed", "changed 2");
        Updater.jar(folder.resolve("lib/ext/changed.jar"), "changed 1");
        Updater.config(folder, "server.update.url", WildFly.BASE + "/bgbilling");

        Updater.Result first = Updater.run(folder, "-Dapps.type=sync");
        assertEquals(0, first.exitCode(), first.output());
        assertArrayEquals(Files.readAllBytes(fresh), Files.readAllBytes(folder.resolve("lib/app/fresh.jar")));
        assertArrayEquals(Files.readAllBytes(changed), Files.readAllBytes(folder.resolve("lib/ext/changed.jar")));
        // Each synced jar is listed by its served path followed by a tab.
        String filesDat = Files.readString(folder.resolve("conf/files.dat"));
        assertTrue(filesDat.contains("sync/app/fresh.jar\t") && filesDat.contains("sync/ext/changed.jar\t"), filesDat);

        // Same folder and apps type again; nothing differs now, so the downloads section reports
        // none.
        Updater.Result second = Updater.run(folder, "-Dapps.type=sync");
        assertEquals(0, second.exitCode(), second.output());
        assertTrue(second.output().contains("ЗАГРУЗКИ:\n\tне найдены"), second.output());
    }

    @Test
    void answersThatArriveLateAreReadAndOneCutShortEndsTheUpdateWithExitCode1(@TempDir Path folder) throws Exception {
        Path late = Updater.served("slow", "app", "late", "late");
        // A negative cut passes every answer whole, only late.
        HttpServer server = Updater.slowServer(-1);
        try {
            Updater.config(folder, "server.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/bgbilling");
            Updater.Result result = Updater.run(folder, "-Dapps.type=slow");
            assertEquals(0, result.exitCode(), result.output());
            assertArrayEquals(Files.readAllBytes(late), Files.readAllBytes(folder.resolve("lib/app/late.jar")));
        } finally {
            server.stop(0);
        }
        // Removed so that the later check, that a cut answer leaves no jar behind, tests that
        // second run alone.
        Files.delete(folder.resolve("lib/app/late.jar"));
        // the answer with the jars ends inside the size of the first: length and "app", length and "late", 4 of 8 bytes
        server = Updater.slowServer(1 + 3 + 1 + 4 + 4);
        try {
            Updater.config(folder, "server.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/bgbilling");
            Updater.Result result = Updater.run(folder, "-Dapps.type=slow");
            assertEquals(1, result.exitCode(), result.output());
            assertTrue(result.output().contains("EOFException"), result.output());
            // The cut answer must leave no partial jar in lib/app.
            assertFalse(Files.exists(folder.resolve("lib/app/late.jar")), result.output());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void deletesJarTheServerDoesNotListAndLeavesCustomAlone(@TempDir Path folder) throws Exception {
        Updater.served("prune", "app", "kept", "kept");
        Path gone = Updater.jar(folder.resolve("lib/app/gone.jar"), "gone");
        // lib/custom holds nothing the server serves, and the run must keep it.
        Path custom = Updater.jar(folder.resolve("lib/custom/mine.jar"), "mine");
        Updater.config(folder, "server.update.url", WildFly.BASE + "/bgbilling");

        Updater.Result result = Updater.run(folder, "-Dapps.type=prune");
        assertEquals(0, result.exitCode(), result.output());
        assertFalse(Files.exists(gone), result.output());
        assertTrue(Files.exists(folder.resolve("lib/app/kept.jar")), result.output());
        assertTrue(Files.exists(custom), result.output());
    }
}
