/*
 * Compiles a list of Java source files into a fresh temporary directory under outDir. It returns
 * the compiler's result and messages together with those compiled classes that carry @Named.
 * compile gets its class path from classPath and runs the system compiler with annotation
 * processing off. Only when that succeeds does it walk the output, load each class through a
 * throwaway URLClassLoader over that directory with the given parent, and keep the annotated ones.
 * An empty source list returns success with no units at once, and no directory is created.
 */
package ru.seltevo.mybgbilling.kernel.common.inject;

import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.common.model.Pair;

/**
 * Compiles the sources of WEB-INF/dyn with the JDK's compiler and returns the @Named classes among the results.
 * The class path is the war's WEB-INF/classes and WEB-INF/lib plus the jars the parent class loader takes
 * the sources' imports from.
 */
public class CompilerBeanWrapper {

    private final static Logger logger = LogManager.getLogger();

    /**
     * Group 1 is the imported name without the static keyword or a trailing .*. So "import static
     * a.b.C.m;" gives a.b.C.m and "import a.b.*;" gives a.b. With MULTILINE the ^ anchor accepts
     * only lines that begin with import.
     */
    private static final Pattern importPattern = Pattern.compile("^\\s*import\\s+(?:static\\s+)?([\\w.]+?)(?:\\.\\*)?\\s*;", Pattern.MULTILINE);

    /** A compiled class: its binary name and its class file. */
    public static class CompiledUnit {

        public final String className;
        public final File classFile;

        public CompiledUnit(String className, File classFile) {
            this.className = className;
            this.classFile = classFile;
        }
    }

    /**
     * Its parent directory is taken as WEB-INF when the class path is built.
     */
    private final File srcDir;
    /**
     * Each compile call creates a new temporary directory inside it.
     */
    private final File outDir;

    public CompilerBeanWrapper(File srcDir, File outDir) {
        this.srcDir = srcDir;
        this.outDir = outDir;
    }

    public Pair<CompilationResult, List<CompiledUnit>> compile(List<String> srcFiles, ClassLoader parent) throws IOException, URISyntaxException {
        CompilationResult result = new CompilationResult();
        List<CompiledUnit> units = new ArrayList<>();
        if (srcFiles.isEmpty()) {
            result.setSuccess(true);
            result.setMessages(List.of());
            return new Pair<>(result, units);
        }
        // Because each call gets a new dyn-prefixed directory, the class files of an earlier
        // compilation never mix with this one's.
        Path classes = Files.createTempDirectory(outDir.toPath(), "dyn");
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8)) {
            // -proc:none stops annotation processors in the WEB-INF/lib jars or the import jars
            // from running during compilation.
            List<String> options = List.of("-d", classes.toString(), "-classpath", classPath(srcFiles, parent), "-proc:none");
            // call() returns true only when there are no errors; warnings alone still count as
            // success.
            result.setSuccess(compiler.getTask(null, fileManager, diagnostics, options, null,
                    fileManager.getJavaFileObjectsFromStrings(srcFiles)).call());
        }
        // Messages are kept on success too, so warnings reach the caller.
        result.setMessages(diagnostics.getDiagnostics().stream().map(Diagnostic::toString).collect(Collectors.toList()));
        if (!result.isSuccess()) {
            logger.error("Compilation of " + srcDir + " failed:\n" + String.join("\n", result.getMessages()));
            // After a failed compilation no class is probed, and the unit list comes back empty.
            return new Pair<>(result, units);
        }
        // Each class is loaded apart from the war's loader only to see whether it is a named bean.
        try (URLClassLoader probe = new URLClassLoader(new URL[] { classes.toUri().toURL() }, parent);
                Stream<Path> paths = Files.walk(classes)) {
            for (Path path : paths.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
                // Example: classes/com/x/Foo.class becomes com.x.Foo. Nested class files such as
                // Foo$Bar.class are probed as well, under the name com.x.Foo$Bar.
                String name = classes.relativize(path).toString().replace(File.separatorChar, '.');
                name = name.substring(0, name.length() - ".class".length());
                try {
                    // URLClassLoader asks the parent first, so when the parent already sees a
                    // class of the same name, it is that class whose annotation is checked.
                    if (probe.loadClass(name).isAnnotationPresent(Named.class)) {
                        units.add(new CompiledUnit(name, path.toFile()));
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    logger.error(name + ": " + e.getMessage(), e);
                }
            }
        }
        return new Pair<>(result, units);
    }

    /**
     * Order: WEB-INF/classes, then each jar of WEB-INF/lib in listFiles order, then the jars found
     * for imports. The LinkedHashSet drops repeats and keeps each entry where it first appeared.
     */
    private String classPath(List<String> srcFiles, ClassLoader parent) throws IOException, URISyntaxException {
        Set<String> path = new LinkedHashSet<>();
        File webInf = srcDir.getParentFile();
        path.add(new File(webInf, "classes").getPath());
        File[] libs = new File(webInf, "lib").listFiles((dir, name) -> name.endsWith(".jar"));
        // listFiles returns null when WEB-INF/lib is missing or isn't a directory; the path then
        // has no lib jars.
        if (libs != null) {
            for (File lib : libs) {
                path.add(lib.getPath());
            }
        }
        for (String srcFile : srcFiles) {
            Matcher m = importPattern.matcher(Files.readString(Path.of(srcFile)));
            while (m.find()) {
                // A static import or a nested class names a member of a class: shorten the name until a class is found.
                for (String name = m.group(1); name.contains("."); name = name.substring(0, name.lastIndexOf('.'))) {
                    URL url = parent.getResource(name.replace('.', '/') + ".class");
                    if (url == null) {
                        // The directory lookup covers package imports such as a.b.*, for which no
                        // class file matches the name.
                        url = parent.getResource(name.replace('.', '/') + "/");
                    }
                    if (url != null) {
                        // Only a class found inside a jar adds an entry; a hit with any other
                        // protocol ends the search for this import without adding anything.
                        if ("jar".equals(url.getProtocol())) {
                            String jar = url.toString();
                            // Example: jar:file:/opt/lib/x.jar!/org/x/Util.class is cut to
                            // file:/opt/lib/x.jar and turned into the path /opt/lib/x.jar.
                            path.add(Path.of(new URI(jar.substring("jar:".length(), jar.indexOf("!/")))).toString());
                        }
                        break;
                    }
                }
            }
        }
        return String.join(File.pathSeparator, path);
    }
}
