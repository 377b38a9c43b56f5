/*
 * Writes Java sources into a temporary WEB-INF/dyn folder, compiles them with CompilerBeanWrapper
 * into a temporary output folder, and checks the pair it returns. The pair holds the compilation
 * result with its messages and the list of compiled units. The tests expect that list to hold only
 * classes annotated with Named, and to be empty when any source fails to compile.
 */
package ru.seltevo.mybgbilling.kernel.common.inject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.common.model.Pair;

/** Sources of WEB-INF/dyn: only the named classes come back; a source that does not compile gives none. */
class CompilerBeanWrapperTest {

    /**
     * Prepended to every source so that its classes fall into this test's package, as the expected
     * class name shows.
     */
    private static final String PACKAGE = "package ru.seltevo.mybgbilling.kernel.common.inject;\n";

    @TempDir
    Path dir;

    private Pair<CompilationResult, List<CompilerBeanWrapper.CompiledUnit>> compile(String... sources) throws Exception {
        Path dyn = Files.createDirectories(dir.resolve("WEB-INF/dyn"));
        List<String> files = new ArrayList<>();
        for (String source : sources) {
            // Takes the class name from the source itself to name the file. With (?s) the dots
            // span line breaks, and the greedy start picks the last "class " in the text, so
            // "class DynHelper {}" gives DynHelper.
            String name = source.replaceAll("(?s).*class (\\w+).*", "$1");
            files.add(Files.writeString(dyn.resolve(name + ".java"), PACKAGE + source).toString());
        }
        // The test's class loader is passed along; it is the one that holds jakarta.inject.Named
        // for the sources' import.
        return new CompilerBeanWrapper(dyn.toFile(), Files.createDirectories(dir.resolve("out")).toFile())
                .compile(files, getClass().getClassLoader());
    }

    @Test
    void onlyNamedClassesAreReturned() throws Exception {
        Pair<CompilationResult, List<CompilerBeanWrapper.CompiledUnit>> result = compile(
                "import jakarta.inject.Named;\n@Named public class DynNamed { public String getValue() { return new DynHelper().toString(); } }",
                "class DynHelper {}");
        assertTrue(result.getFirst().isSuccess());
        // DynHelper compiles too but is not annotated, so only DynNamed comes back.
        assertEquals(1, result.getSecond().size());
        CompilerBeanWrapper.CompiledUnit unit = result.getSecond().get(0);
        assertEquals("ru.seltevo.mybgbilling.kernel.common.inject.DynNamed", unit.className);
        // The unit points at the class file written into the output folder.
        assertTrue(unit.classFile.getPath().endsWith("DynNamed.class") && unit.classFile.isFile());
    }

    @Test
    void sourceThatDoesNotCompileGivesMessagesAndNoBeans() throws Exception {
        Pair<CompilationResult, List<CompilerBeanWrapper.CompiledUnit>> result = compile(
                "import jakarta.inject.Named;\n@Named public class DynGood {}",
                "public class DynBroken { int x = \"text\"; }");
        assertFalse(result.getFirst().isSuccess());
        // The first message names the broken source file.
        assertTrue(result.getFirst().getMessages().get(0).contains("DynBroken.java"), result.getFirst().getMessages().toString());
        // DynGood compiles on its own, yet no unit comes back once another source fails.
        assertTrue(result.getSecond().isEmpty());
    }
}
