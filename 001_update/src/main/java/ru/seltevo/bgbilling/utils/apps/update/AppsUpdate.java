/*
 * Brings the jar files under a local library directory in line with an update server. main first
 * loads the server address, the connection flag and the application type from the first
 * configuration file that exists. It then hashes each local jar with SHA-256, grouped by
 * subdirectory, and fetches the server's list of type/name/hash lines. It compares the two lists
 * in both directions, downloads what differs in one framed binary response, and finally deletes
 * local jars the server no longer lists. deleteLibs is state shared between the steps: loadLib
 * takes out entries whose file it has just overwritten, so that the later delete pass keeps them.
 */
package ru.seltevo.bgbilling.utils.apps.update;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One instance is built by main; getUpdateServerInfo must run before any network method, because
 * it fills serverUrl, serverNoCheckSSL and serverAppsType.
 */
@SuppressWarnings("unused")
public class AppsUpdate {

    private static final String LIB_DIR = "lib";

    /**
     * Lookup table for bytesToHex, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private String serverUrl = null;
    private String serverConfigFileName = null;
    /**
     * Starts from the apps.type system property and may stay null, in which case requests carry
     * the text "appsType=null"; a server.apps.type parameter in the config replaces it.
     */
    private String serverAppsType = System.getProperty("apps.type");
    private boolean serverNoCheckSSL = false;
    /**
     * Filled by main before any download happens, so loadLib can remove entries from it while
     * files are replaced.
     */
    private List<LibInfo> deleteLibs = null;

    public static void main(String[] args) {
        AppsUpdate appsUpdate = new AppsUpdate();
        appsUpdate.getUpdateServerInfo();
        // A null serverUrl covers both a missing parameter and a config read that failed, since
        // getUpdateServerInfo only prints its exceptions.
        if (appsUpdate.serverUrl == null) {
            System.err.println("В файле " + appsUpdate.serverConfigFileName + " не установлен параметр <param name=\"server.update.url\" value=\"http[s]://host[:port]/bgbilling\"/>");
            System.exit(1);
        }

        // Relative to the working directory unless the lib.dir property says otherwise.
        File libDir = new File(System.getProperty("lib.dir", LIB_DIR));
        try {
            List<LibInfo> localLibInfos = appsUpdate.getLocalLibInfos(libDir);
            List<LibInfo> serverLibInfos = appsUpdate.getServerLibInfos();
            appsUpdate.deleteLibs = new ArrayList<>();
            // When the server returns no lines, nothing is marked for deletion, so an empty answer
            // cannot wipe the local libraries.
            if (!serverLibInfos.isEmpty()) {
                for (LibInfo libInfo : localLibInfos) {
                    // Equality covers type, name and hash, so a jar whose content changed appears
                    // here and also in downloadLibs; loadLib later removes it from deleteLibs
                    // after overwriting it.
                    if (!serverLibInfos.stream().anyMatch(li -> li.equals(libInfo))) {
                        appsUpdate.deleteLibs.add(libInfo);
                    }
                }
            }
            List<LibInfo> downloadLibs = new ArrayList<>();
            for (LibInfo libInfo : serverLibInfos) {
                if (!localLibInfos.stream().anyMatch(li -> li.equals(libInfo))) {
                    downloadLibs.add(libInfo);
                }
            }

            System.out.println("\nБИБЛИОТЕКИ ДЛЯ ЗАГРУЗКИ:");
            if (downloadLibs.isEmpty()) {
                System.out.println("\tне найдены");
            } else {
                downloadLibs.forEach(lib -> System.out.println("\t" + lib));
                appsUpdate.doDownloadLibs(downloadLibs, libDir);
            }

            System.out.println("\nБИБЛИОТЕКИ ДЛЯ УДАЛЕНИЯ:");
            if (appsUpdate.deleteLibs.isEmpty()) {
                System.out.println("\tне найдены");
            } else {
                appsUpdate.doDeleteLibs(appsUpdate.deleteLibs, libDir);
            }
        } catch (Exception e) {
            // Any failure in listing, hashing, downloading or deleting ends the program with exit
            // status 1.
            e.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

    /**
     * Each direct subdirectory name becomes the library type, and only files ending in .jar count;
     * jars lying directly in libDir are ignored. If libDir is not a readable directory, listFiles
     * returns null and the loop throws, so main exits with 1.
     */
    private List<LibInfo> getLocalLibInfos(File libDir) throws Exception {
        List<LibInfo> result = new ArrayList<>();
        for (File typeDir : libDir.listFiles()) {
            if (typeDir.isDirectory()) {
                String type = typeDir.getName();
                if ("custom".equals(type)) {
                    continue;
                }
                for (File file : typeDir.listFiles()) {
                    if (file.getName().endsWith(".jar")) {
                        // A fresh digest per file, because digest() resets it and each jar needs
                        // its own hash.
                        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

                        try (InputStream is = new FileInputStream(file)) {
                            // The bytes returned are discarded; the read runs only so that the
                            // DigestInputStream feeds every byte into messageDigest.
                            readInputStream(new DigestInputStream(is, messageDigest));
                        }
                        // Drops the four-character ".jar" suffix, for example "core.jar" of length
                        // 8 becomes substring(0, 4) = "core"; the hash is upper-case hex.
                        result.add(new LibInfo(type, file.getName().substring(0, file.getName().length() - 4), bytesToHex(messageDigest.digest())));
                    }
                }
            }
        }
        return result;
    }

    private List<LibInfo> getServerLibInfos() throws Exception {
        List<LibInfo> result = new ArrayList<>();
        String outputText = "appsType=" + serverAppsType + "&action=getAppsLibInfos";
        HttpURLConnection urlConnection = getHttpURLConnection(serverUrl, outputText, serverNoCheckSSL);
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Each response line must hold type, name and hash separated by tabs; a line with
                // fewer fields makes the constructor throw.
                result.add(new LibInfo(line));
            }
        }
        urlConnection.disconnect();
        System.out.println("ЗАПРОС СПИСКА БИБЛИОТЕК:\n\t" + serverUrl + "?" + outputText);
        System.out.println("ОТВЕТ:");
        result.forEach(lib -> System.out.println("\t" + lib));

        return result;
    }

    private void doDownloadLibs(List<LibInfo> downloadLibs, File libDir) throws Exception {
        if (downloadLibs == null || downloadLibs.isEmpty()) {
            return;
        }
        System.out.println("\nЗАПРОС НА ЗАГРУЗКУ ФАЙЛА files.dat:\n\t" + serverUrl + "?updateFilesDat=true");
        System.out.println("ОТВЕТ:");
        HttpURLConnection urlConnection = getHttpURLConnection(serverUrl, "updateFilesDat=true", serverNoCheckSSL);
        try (InputStream inputStream = urlConnection.getInputStream()) {
            // Decoded with the platform default charset and written back unchanged.
            String filesDat = new String(inputStream.readAllBytes());
            System.out.println(filesDat);
            // Stored as conf/files.dat next to the library directory, replacing any earlier copy.
            Files.writeString(Paths.get(libDir.toPath().toString(), "..", "conf", "files.dat"), filesDat, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        }
        urlConnection.disconnect();

        StringBuilder outputText = new StringBuilder("appsType=" + serverAppsType + "&action=getAppsLibs");
        downloadLibs.forEach(lib -> {
            // Each library is requested as a repeated libName parameter in the form type*name, for
            // example "libName=ext*core".
            outputText.append("&libName=").append(lib.type).append("*").append(lib.name);
        });

        System.out.println("\nЗАПРОС НА ЗАГРУЗКУ БИБЛИОТЕК:\n\t" + serverUrl + "?" + outputText.toString());
        System.out.println("ОТВЕТ:");
        urlConnection = getHttpURLConnection(serverUrl, outputText.toString(), serverNoCheckSSL);
        try (InputStream inputStream = urlConnection.getInputStream()) {
            int len;
            while (true) {
                // Response framing per library: one byte holding the length of the type, the type
                // in UTF-8, one byte holding the length of the name, the name, then an 8-byte
                // length and the jar content. A single-byte read returns 0 to 255, so each string
                // is at most 255 bytes. Reaching end of stream at a frame boundary ends the loop
                // normally.
                if ((len = inputStream.read()) == -1) {
                    break;
                }
                String libType = new String(getBytes(inputStream, len), "UTF-8");

                // End of stream after a type but before a name also just stops the loop, without
                // an error.
                if ((len = inputStream.read()) == -1) {
                    break;
                }
                String libName = new String(getBytes(inputStream, len), "UTF-8");
                loadLib(inputStream, libDir, libType, libName);
            }

        }
        urlConnection.disconnect();
    }

    private void doDeleteLibs(List<LibInfo> deleteLibs, File libDir) {
        for (LibInfo libInfo : deleteLibs) {
            // Rebuilds the path that getLocalLibInfos scanned: type subdirectory plus name plus
            // ".jar".
            File libNameFile = new File(libDir, libInfo.type + File.separator + libInfo.name + ".jar");
            if (libNameFile.exists() && libNameFile.isFile() && libNameFile.canWrite()) {
                // The result of delete is not checked, so the "deleted" line only shows that the
                // preconditions held.
                libNameFile.delete();
                System.out.println("\t" + libNameFile.getPath() + " -> удалена");
            } else {
                System.out.println("\t" + libNameFile.getPath() + " -> не удалена");
            }
        }
    }

    /**
     * Keeps a file that was already found; otherwise tries fileName relative to the working
     * directory. Chained calls therefore settle on the first candidate that exists, and
     * serverConfigFileName records which one it was.
     */
    private File getConfigFile(File configFile, String fileName) {
        if (configFile == null) {
            configFile = new File(fileName);
            if (configFile.exists()) {
                serverConfigFileName = fileName;
            } else {
                configFile = null;
            }
        }
        return configFile;
    }

    private void getUpdateServerInfo() {
        // Candidates in order of priority; the first is named by the setup.name property, default
        // "application".
        File configFile = getConfigFile(null, System.getProperty("setup.name", "application") + ".xml");
        configFile = getConfigFile(configFile, "conf/application.xml");
        configFile = getConfigFile(configFile, "voice-application.xml");
        configFile = getConfigFile(configFile, "inet-access.xml");
        configFile = getConfigFile(configFile, "inet-accounting.xml");
        configFile = getConfigFile(configFile, "tv-access.xml");
        configFile = getConfigFile(configFile, "tv-accounting.xml");

        if (configFile != null) {
            try {
                String configData;
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(configFile))) {
                    configData = new String(readInputStream(bufferedInputStream), "UTF-8");
                }
                // Matches only this exact shape: name before value, and "/>" directly after the
                // closing quote. A space before "/>" or the attributes swapped leaves serverUrl
                // null.
                Pattern pattern = Pattern.compile("<\\s*param\\s+name=\"server\\.update\\.url\"\\s+value=\"([^\"]+)\"/>", Pattern.MULTILINE);
                Matcher matcher = pattern.matcher(configData);
                if (matcher.find()) {
                    serverUrl = matcher.group(1);
                }
                if (serverUrl != null) {
                    if (!serverUrl.endsWith("/clientUpdate")) {
                        serverUrl += (serverUrl.endsWith("/") ? "" : "/") + "clientUpdate";
                    }
                }
                pattern = Pattern.compile("<\\s*param\\s+name=\"server\\.update\\.check\\.ssl\"\\s+value=\"([^\"]+)\"/>", Pattern.MULTILINE);
                matcher = pattern.matcher(configData);
                if (matcher.find()) {
                    // Only the exact value "no" sets the flag; any other value leaves it false.
                    serverNoCheckSSL = "no".equals(matcher.group(1));
                }
                pattern = Pattern.compile("<\\s*param\\s+name=\"server\\.apps\\.type\"\\s+value=\"([^\"]+)\"/>", Pattern.MULTILINE);
                matcher = pattern.matcher(configData);
                if (matcher.find()) {
                    serverAppsType = matcher.group(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.print("Не найден конфигурационный файл - application.xml");
            System.exit(1);
        }

    }

    /**
     * Reads a single library's 8-byte length and content from the shared response stream, leaving
     * the stream positioned at the next frame.
     */
    private void loadLib(InputStream inputStream, File dir, String libType, String libName) throws Exception {
        File tmpFile = new File(dir, libType + File.separator + "temp.jar");
        Path libNamePath = Paths.get(dir.toPath().toString(), libType, libName + ".jar");

        // Both target paths are normalised and must stay inside the library directory; a type or
        // name whose ".." segments climb out of it is refused before any bytes are read.
        Path basePath = dir.toPath().toAbsolutePath().normalize();
        if (!tmpFile.toPath().toAbsolutePath().normalize().startsWith(basePath)
                || !libNamePath.toAbsolutePath().normalize().startsWith(basePath)) {
            throw new IOException("Недопустимый путь библиотеки: type=" + libType + " name=" + libName);
        }

        // The length is big-endian (see bytesToLong) and covers only the jar content that follows.
        long lengthTotal = bytesToLong(getBytes(inputStream, Long.BYTES));
        System.out.printf("\ttype=%s   name=%s   size=%d  -> %s\n", libType, libName, lengthTotal, libNamePath.toString());

        tmpFile.getParentFile().mkdirs();
        tmpFile.createNewFile();

        try (FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
            int count;
            // Reads in chunks of at most 8 KiB and subtracts what read actually returned, so short
            // reads are handled. For 20000 bytes with full reads the requests are 8192, 8192 and
            // 3616, and the stream is left exactly at the next frame.
            for (long length = lengthTotal; length > 0; length -= count) {
                byte[] bytes = new byte[(int) (length > 8 * 1024 ? 8 * 1024 : length)];
                count = inputStream.read(bytes);
                if (count == -1) {
                    throw new EOFException("Ответ сервера оборвался: " + libType + "/" + libName);
                }
                fileOutputStream.write(bytes, 0, count);
            }
            fileOutputStream.flush();
        }

        // A file with the same type and name is being replaced, so its stale entry is taken out of
        // deleteLibs; otherwise the delete pass in main would remove the freshly downloaded jar.
        if (Files.exists(libNamePath) && Files.isRegularFile(libNamePath)) {
            Files.deleteIfExists(libNamePath);

            LibInfo libInfo = null;
            for (LibInfo deleteLib : deleteLibs) {
                if (deleteLib.name.equals(libName) && deleteLib.type.equals(libType)) {
                    libInfo = deleteLib;
                    break;
                }
            }
            if (libInfo != null) {
                deleteLibs.remove(libInfo);
            }
        }

        // Every download goes through temp.jar in the type directory, so one temp file is reused
        // for each library in turn.
        Files.move(tmpFile.toPath(), libNamePath, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * ByteBuffer defaults to big-endian, so the first of the eight bytes is the most significant.
     */
    private long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes);
        buffer.flip();//need flip
        return buffer.getLong();
    }

    /**
     * Blocks until exactly len bytes have arrived, writing each partial read at offset
     * bytes.length - len; a len of 0 returns an empty array, and end of stream raises
     * EOFException.
     */
    private byte[] getBytes(InputStream inputStream, int len) throws Exception {
        byte[] bytes = new byte[len];
        int read;
        while (len > 0) {
            read = inputStream.read(bytes, bytes.length - len, len);
            if (read == -1) {
                throw new EOFException("Ответ сервера оборвался");
            }
            len -= read;
        }
        return bytes;
    }

    /**
     * Reads to end of stream in 4096-byte blocks, copies each filled part into its own chunk and
     * then joins the chunks; reads that return 0 are skipped.
     */
    private byte[] readInputStream(InputStream inputStream) throws Exception {
        final List<byte[]> list = new ArrayList<>();

        final int BLOCK_LENGTH = 4096;
        int read = 0;
        int totalCount = 0;

        byte[] block = new byte[BLOCK_LENGTH];
        do {
            read = inputStream.read(block);
            if (read > 0) {
                totalCount += read;
                byte[] chunk = new byte[read];
                System.arraycopy(block, 0, chunk, 0, read);

                list.add(chunk);
            }
        } while (read != -1);

        read = 0;

        final byte[] bytes = new byte[totalCount];

        for (byte[] part : list) {
            System.arraycopy(part, 0, bytes, read, part.length);
            read += part.length;
        }

        return bytes;
    }

    /**
     * outputText decides the method: null gives GET with no body, anything else is sent as a POST
     * body in the platform default charset. Only the connect timeout is set, to 3 seconds; reading
     * has no timeout.
     */
    public HttpURLConnection getHttpURLConnection(String serverURL, String outputText, boolean anySSL) throws Exception {
        URL url = new URL(serverURL);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        ssl(urlConnection, url, anySSL);

        urlConnection.setConnectTimeout(3 * 1000);
        urlConnection.setRequestMethod(outputText == null ? "GET" : "POST");
        urlConnection.setDoOutput(outputText != null);
        urlConnection.setDoInput(true);

        if (outputText != null) {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
            bw.write(outputText.toCharArray());
            // Closing the writer is what pushes the buffered body onto the connection.
            bw.close();
        }

        // getOutputStream has already opened the connection for POST, and in that case connect has
        // no effect.
        urlConnection.connect();

        return urlConnection;
    }

    private void ssl(HttpURLConnection urlConnection, URL url, boolean anySSL) throws Exception {
        if (anySSL && "https".equalsIgnoreCase(url.getProtocol())) {
            final SSLContext sslContext = SSLContext.getInstance(System.getProperty("version.tls", "TLSv1.2"));

            sslContext.init(new KeyManager[0], new TrustManager[]{new BGTrustManager()}, new SecureRandom());

            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            ((HttpsURLConnection) urlConnection).setHostnameVerifier(new BGHostnameVerifier());
        }
    }

    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0, i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255, for example -89 into 167, which
            // splits into 167 >>> 4 = 10 ('A') and 167 & 0x0F = 7 ('7'), giving "A7".
            int v = bytes[i] & 0xFF;
            hexChars[j++] = HEX[v >>> 4];
            hexChars[j++] = HEX[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * One library entry, identified by its type directory, its name without ".jar" and its hex
     * SHA-256.
     */
    class LibInfo {
        String type;
        String name;
        String hash;

        LibInfo(String type, String name, String hash) {
            this.type = type;
            this.name = name;
            this.hash = hash;
        }

        /**
         * Parses one server line with tab-separated fields; extra fields are ignored.
         */
        LibInfo(String info) {
            String[] data = info.split("\t");
            this.type = data[0];
            this.name = data[1];
            this.hash = data[2];
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LibInfo) {
                LibInfo libInfo = (LibInfo) obj;
                // All three fields must match; main's stream-based comparisons rely on this, not
                // on hashing.
                return this.name.equals(libInfo.name) && this.type.equals(libInfo.type) && this.hash.equals(libInfo.hash);
            }
            return super.equals(obj);
        }

        @Override
        public String toString() {
            // Pads the name to 35 characters so the printed lists line up in columns.
            return String.format("%s\t%-35s\t%s", this.type, this.name, this.hash);
        }
    }

    public class BGTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    public class BGHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
}
