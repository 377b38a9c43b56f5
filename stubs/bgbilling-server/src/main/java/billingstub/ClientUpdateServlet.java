// Part of the billing-server stand-in: the /clientUpdate service that the updater (001_update, AppsUpdate) talks to.
package billingstub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Serves the jars found under the folder named by the system property {@code bgbilling.update.dir}, laid out as
 * {@code <dir>/<appsType>/<type>/<name>.jar}; the answers are computed from the files there at each request.
 * <ul>
 * <li>{@code appsType=A&action=getAppsLibInfos}: one line {@code type<TAB>name<TAB>SHA-256 (upper-case hex)} per jar of A;</li>
 * <li>{@code updateFilesDat=true}: the files.dat text, one line {@code appsType/type/name.jar<TAB>SHA-256} per jar held;</li>
 * <li>{@code appsType=A&action=getAppsLibs&libName=type*name...}: per asked jar of A, a length byte and the type,
 * a length byte and the name (UTF-8), an 8-byte big-endian size and the bytes; names it does not hold are skipped.</li>
 * </ul>
 */
@WebServlet("/clientUpdate")
public class ClientUpdateServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String dir = System.getProperty("bgbilling.update.dir");
        if (dir == null) {
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "bgbilling.update.dir is not set");
            return;
        }
        Path root = Path.of(dir);
        String appsType = request.getParameter("appsType");
        String action = request.getParameter("action");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("true".equals(request.getParameter("updateFilesDat"))) {
            response.setContentType("text/plain;charset=UTF-8");
            for (Path jar : jars(root, 3)) {
                String path = root.relativize(jar).toString().replace('\\', '/');
                body.writeBytes((path + "\t" + sha256(jar) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } else if ("getAppsLibInfos".equals(action) && validName(appsType)) {
            response.setContentType("text/plain;charset=UTF-8");
            for (Path jar : jars(root.resolve(appsType), 2)) {
                String line = jar.getParent().getFileName() + "\t" + name(jar) + "\t" + sha256(jar) + "\n";
                body.writeBytes(line.getBytes(StandardCharsets.UTF_8));
            }
        } else if ("getAppsLibs".equals(action) && validName(appsType)) {
            response.setContentType("application/octet-stream");
            List<Path> jars = jars(root.resolve(appsType), 2);
            DataOutputStream out = new DataOutputStream(body);
            String[] libNames = request.getParameterValues("libName");
            for (String libName : libNames == null ? new String[0] : libNames) {
                String[] typeName = libName.split("\\*", 2);
                Path jar = typeName.length < 2 ? null : jars.stream()
                        .filter(j -> j.getParent().getFileName().toString().equals(typeName[0]) && name(j).equals(typeName[1]))
                        .findFirst().orElse(null);
                if (jar == null) {
                    continue;
                }
                byte[] type = typeName[0].getBytes(StandardCharsets.UTF_8);
                byte[] name = typeName[1].getBytes(StandardCharsets.UTF_8);
                out.writeByte(type.length);
                out.write(type);
                out.writeByte(name.length);
                out.write(name);
                out.writeLong(Files.size(jar));
                Files.copy(jar, out);
            }
        } else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown request");
            return;
        }
        response.setContentLength(body.size());
        body.writeTo(response.getOutputStream());
    }

    /** The jars exactly depth levels below folder (type/name.jar, or appsType/type/name.jar), sorted. */
    private static List<Path> jars(Path folder, int depth) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(folder, depth)) {
            return files.filter(f -> folder.relativize(f).getNameCount() == depth && Files.isRegularFile(f)
                            && f.getFileName().toString().endsWith(".jar")
                            && validName(f.getParent().getFileName().toString()) && validName(name(f)))
                    .sorted().collect(Collectors.toList());
        }
    }

    private static String name(Path jar) {
        String fileName = jar.getFileName().toString();
        return fileName.substring(0, fileName.length() - ".jar".length());
    }

    /** A single folder or file name that fits in the length byte of the answer. */
    private static boolean validName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && !name.contains("/") && !name.contains("\\")
                && name.getBytes(StandardCharsets.UTF_8).length < 256;
    }

    private static String sha256(Path file) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
