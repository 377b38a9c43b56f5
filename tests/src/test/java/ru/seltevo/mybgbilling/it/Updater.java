package ru.seltevo.mybgbilling.it;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

/** Runs the updater (001_update) as a separate process in a folder, and makes the small jars it syncs. */
final class Updater {

    record Result(int exitCode, String output) {}

    private Updater() {}

    /** Runs `java [options] -jar apps-update.jar` in folder; stdout and stderr together. */
    static Result run(Path folder, String... options) throws Exception {
        List<String> command = new ArrayList<>();
        // The same Java runtime that runs the tests.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        // its messages are Russian: have them written in UTF-8 whatever the locale (file.encoding on 17, stdout.encoding later)
        command.addAll(List.of("-Dfile.encoding=UTF-8", "-Dstdout.encoding=UTF-8", "-Dstderr.encoding=UTF-8"));
        // The options come before -jar, so they reach the JVM; the jar's own main gets no
        // arguments.
        command.addAll(List.of(options));
        command.add("-jar");
        command.add(System.getProperty("updater.jar"));
        Path log = Files.createTempFile("updater", ".log");
        // The output goes to a file rather than a pipe, so a chatty updater never blocks on a full
        // pipe that nobody reads.
        Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        // The log is read after a forced stop as well, so that the exception shows what a hung
        // updater printed.
        String output = Files.readString(log, StandardCharsets.UTF_8);
        if (!ended) {
            throw new IllegalStateException("the updater did not end:\n" + output);
        }
        return new Result(process.exitValue(), output);
    }

    /** Writes folder/conf/application.xml with the given params (name, value, name, value, ...), beside the installation's lib folder. */
    static void config(Path folder, String... params) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n");
        // The params are taken in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < params.length; i += 2) {
            xml.append("    <param name=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\"/>\n");
        }
        Files.createDirectories(folder.resolve("conf"));
        // The lib folder is created even when empty, since the configuration is written beside it.
        Files.createDirectories(folder.resolve("lib"));
        Files.writeString(folder.resolve("conf/application.xml"), xml.append("</config>\n"));
    }

    /** Writes a small jar at file holding one entry with the given text. */
    static Path jar(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        // The zip stream is closed before the file stream, so the zip's central directory is
        // written into the file.
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("content.txt"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return file;
    }

    /**
     * An update server in front of the stand-in that sends the headers of each answer at once and its body a moment
     * later, as over a slow network; the answer with the jars cut to its first cut bytes when cut is not negative.
     */
    static HttpServer slowServer(int cut) throws IOException {
        // Port 0 lets the system choose a free port; callers read it from the server's address and
        // must stop the server themselves.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bgbilling/clientUpdate", exchange -> {
            byte[] request = exchange.getRequestBody().readAllBytes();
            HttpURLConnection connection = (HttpURLConnection) URI.create(WildFly.BASE + "/bgbilling/clientUpdate").toURL().openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(request);
            byte[] body = connection.getInputStream().readAllBytes();
            // Only the answer to getAppsLibs is cut; a cut longer than the body pads it with zero
            // bytes.
            if (cut >= 0 && new String(request, StandardCharsets.UTF_8).contains("action=getAppsLibs&")) {
                body = Arrays.copyOf(body, cut);
            }
            // A length of 0 means chunked transfer, so the client sees no declared length that the
            // cut body falls short of.
            exchange.sendResponseHeaders(200, 0);
            // The flush sends the headers now, so the client has them during the 500 ms pause
            // before the body.
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then still sends the body.
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A jar the stand-in serves: WildFly.UPDATE_DIR/appsType/type/name.jar. */
    static Path served(String appsType, String type, String name, String text) throws IOException {
        return jar(WildFly.UPDATE_DIR.resolve(appsType).resolve(type).resolve(name + ".jar"), text);
    }
}
