/*
 * Runs the updater as a separate process in an empty temporary folder and checks how its config
 * file steers it. A missing file or a missing update URL ends with exit code 1 and a Russian
 * message. An HTTPS URL works with certificate checks turned off. The apps type from the file wins
 * over the one given as a system property.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the updater takes from its config file. */
class UpdaterConfigTest {

    @Test
    void endsWithExitCode1WithoutConfigFile(@TempDir Path folder) throws Exception {
        // Nothing is written into the folder, so the updater finds no conf/application.xml.
        Updater.Result result = Updater.run(folder);
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("Не найден конфигурационный файл"), result.output());
    }

    @Test
    void endsWithExitCode1WithoutUpdateUrl(@TempDir Path folder) throws Exception {
        Updater.config(folder, "server.apps.type", "client");
        Updater.Result result = Updater.run(folder);
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("не установлен параметр <param name=\"server.update.url\""), result.output());
    }

    @Test
    void updatesOverHttpsWithoutCheckingTheCertificate(@TempDir Path folder) throws Exception {
        WildFly.start();
        Updater.served("secure", "app", "tls", "tls");
        // The server's HTTPS port; with server.update.check.ssl set to no, the updater must accept
        // its certificate without checking it.
        Updater.config(folder, "server.update.url", "https://127.0.0.1:" + (8443 + WildFly.OFFSET) + "/bgbilling",
                "server.update.check.ssl", "no");
        Updater.Result result = Updater.run(folder, "-Dapps.type=secure");
        assertEquals(0, result.exitCode(), result.output());
        assertTrue(Files.exists(folder.resolve("lib/app/tls.jar")), result.output());
    }

    @Test
    void appsTypeInConfigOverridesTheProperty(@TempDir Path folder) throws Exception {
        WildFly.start();
        Updater.served("configured", "app", "wanted", "wanted");
        Updater.served("property", "app", "unwanted", "unwanted");
        Updater.config(folder, "server.update.url", WildFly.BASE + "/bgbilling", "server.apps.type", "configured");
        // A jar is served for both apps types, and only the one for the type named in the config
        // may arrive.
        Updater.Result result = Updater.run(folder, "-Dapps.type=property");
        assertEquals(0, result.exitCode(), result.output());
        assertTrue(Files.exists(folder.resolve("lib/app/wanted.jar")), result.output());
        assertFalse(Files.exists(folder.resolve("lib/app/unwanted.jar")), result.output());
    }
}
