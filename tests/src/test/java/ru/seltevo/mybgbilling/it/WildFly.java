package ru.seltevo.mybgbilling.it;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the WildFly that the build unpacked (with the billing stand-in and the site deployed) once per test run,
 * and stops it when the run ends. A server already answering on its port is used as it is.
 */
public final class WildFly {

    /** Port offset for a second server on the same machine (-Dwildfly.port.offset=N); 0 by default. */
    public static final int OFFSET = Integer.getInteger("wildfly.port.offset", 0);

    /**
     * The same offset goes to WildFly as jboss.socket.binding.port-offset, so BASE matches the
     * server started below.
     */
    public static final String BASE = "http://127.0.0.1:" + (8080 + OFFSET);

    /** The folder the billing stand-in serves /clientUpdate from. */
    public static final Path UPDATE_DIR = Path.of("target", "update-repo").toAbsolutePath();

    /**
     * Set first in start(), so every later call in this JVM returns at once.
     */
    private static boolean started;

    private WildFly() {}

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // wildfly.home must be set. A missing property makes the File constructor throw
        // NullPointerException.
        File home = new File(System.getProperty("wildfly.home"));
        Path deployments = home.toPath().resolve("standalone/deployments");
        List<String> wars = new ArrayList<>();
        // War names are read before the check, because the wait below needs them for a running
        // server too.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(deployments, "*.war")) {
            stream.forEach(war -> wars.add(war.getFileName().toString()));
        }
        Process process = null;
        // Any HTTP answer, even an error status, counts as running. Only a failed or timed-out
        // connection starts a new server.
        if (!answers(BASE + "/bgbilling/")) {
            Files.createDirectories(UPDATE_DIR);
            for (String war : wars) {
                // Old markers could already be newer than an unchanged war and end the wait before
                // this start deploys.
                Files.deleteIfExists(deployments.resolve(war + ".deployed"));
                Files.deleteIfExists(deployments.resolve(war + ".failed"));
            }
            Process started = new ProcessBuilder(new File(home, "bin/standalone.sh").getPath(),
                    "-Djboss.socket.binding.port-offset=" + OFFSET, "-Dbgbilling.update.dir=" + UPDATE_DIR,
                    "-Dmy.bgbilling.url=" + BASE + "/bgbilling/executer")
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/wildfly.log"))
                    .start();
            // standalone.sh runs WildFly as a child, so the descendants are destroyed too, or the
            // server would outlive the run.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                started.descendants().forEach(ProcessHandle::destroy);
                started.destroy();
            }));
            // Set only when this JVM started the server, so the liveness check skips a server
            // found running.
            process = started;
        }
        // A running server redeploys a war that the build replaced: wait for a marker newer than the war.
        long deadline = System.currentTimeMillis() + 180_000;
        while (System.currentTimeMillis() < deadline) {
            // A failed marker ends the wait at once instead of at the deadline.
            if (wars.stream().anyMatch(war -> newer(deployments.resolve(war + ".failed"), deployments.resolve(war)))) {
                throw new IllegalStateException("deployment failed, see the WildFly log");
            }
            if (wars.stream().allMatch(war -> newer(deployments.resolve(war + ".deployed"), deployments.resolve(war)))) {
                return;
            }
            if (process != null && !process.isAlive()) {
                throw new IllegalStateException("WildFly stopped, see tests/target/wildfly.log");
            }
            Thread.sleep(500);
        }
        throw new IllegalStateException("WildFly did not deploy in time");
    }

    private static boolean newer(Path marker, Path war) {
        // Using >= counts a marker with the same timestamp as the war.
        return Files.exists(marker) && marker.toFile().lastModified() >= war.toFile().lastModified();
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
            connection.setConnectTimeout(1000);
            connection.getResponseCode();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
