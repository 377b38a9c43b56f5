/*
 * CDI portable extension. Before bean discovery it compiles the Java sources under the
 * application's WEB-INF/dyn directory, defines the resulting classes and adds them to the
 * container as annotated types. During discovery it vetoes every nested class. It also vetoes any
 * module or plugin bean whose module or plugin resource is not found through this class's loader.
 */
package ru.seltevo.mybgbilling.kernel.common.inject;

import jakarta.enterprise.event.Observes;
import jakarta.enterprise.inject.spi.AfterTypeDiscovery;
import jakarta.enterprise.inject.spi.BeanManager;
import jakarta.enterprise.inject.spi.BeforeBeanDiscovery;
import jakarta.enterprise.inject.spi.Extension;
import jakarta.enterprise.inject.spi.ProcessAnnotatedType;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.common.model.Pair;

public class ProcessAnnotationsExtension extends ClassLoader implements Extension {

    private final static Logger logger = LogManager.getLogger();

    /**
     * Captures the segment after modules. up to the next dot, so mybgbilling.modules.inet.X gives
     * inet.
     */
    private static Pattern modulePattern = Pattern.compile("mybgbilling\\.modules\\.(\\w+)\\.");
    private static Pattern pluginPattern = Pattern.compile("mybgbilling\\.plugins\\.(\\w+)\\.");
    /**
     * Captures the part before PaymentBean, so mybgbilling.modules.payment.CardPaymentBean gives
     * Card.
     */
    private static Pattern paymentModulePattern = Pattern.compile("mybgbilling\\.modules\\.payment\\.(\\w+)PaymentBean");

    /**
     * Выполняем компиляцию и регистрацию бинов в контейнере
     */
    void beforeBeanDiscovery(@Observes BeforeBeanDiscovery bbd, BeanManager manager) {
        // Throwable is caught, so a failure such as a missing dyn directory is only logged and
        // does not escape the observer.
        try {
            loadDynamicBeans(bbd, manager);
        } catch (Throwable e) {
            logger.log(Level.ERROR, e.getMessage(), e);
        }
    }

    /**
     * Загружаем и компилируем классы из dyn
     */
    private void loadDynamicBeans(BeforeBeanDiscovery bbd, BeanManager manager) throws URISyntaxException, IOException, BGException {
        // поиск директории dyn
        URL url = getClass().getResource( getClass().getSimpleName() + ".class");
        // The scheme-specific part of the URL is the file path of this compiled class.
        String path = url.toURI().getSchemeSpecificPart();
        // Cuts the path just after the last /WEB-INF/, so /srv/app/WEB-INF/classes/ru/.../X.class
        // becomes /srv/app/WEB-INF/, and dyn/ is added next. The class is expected to load from
        // under a WEB-INF directory.
        path = path.substring(0, path.lastIndexOf("/WEB-INF/") + "/WEB-INF/".length());
        path += "dyn/";
        File beans = new File(path);
        // поиск исходных файлов компиляции
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("regex:.+\\.(java)\\z");
        List<String> srcFiles = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(beans.toPath())) {
            paths.filter(p -> Files.isRegularFile(p))
                    .filter(p -> matcher.matches(p))
                    .forEach(p -> srcFiles.add(p.toString()));
        }
        // выполняем компиляцию
        CompilerBeanWrapper javac = new CompilerBeanWrapper(beans, new File(System.getProperty("java.io.tmpdir")));
        // Compiled classes are resolved through the context class loader, below which they are
        // defined, whatever their package.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Class files are written to the system temporary directory. The second element of the
        // result lists each compiled class with its name and class file.
        Pair<CompilationResult, List<CompilerBeanWrapper.CompiledUnit>> result = javac.compile(srcFiles, loader);
        List<CompilerBeanWrapper.CompiledUnit> units = result.getSecond();
        // A child of the context loader that exposes defineClass, so dyn classes can resolve
        // application classes through their parent.
        var dynLoader = new ClassLoader(loader) {
            Class<?> define(String name, byte[] bytes) {
                return defineClass(name, bytes, 0, bytes.length);
            }
        };
        // выполняем регистрацию бинов
        for (CompilerBeanWrapper.CompiledUnit unit : units) {
            try {
                logger.info("Found named bean " + unit.className);

                byte[] classBytes = Files.readAllBytes(Paths.get(unit.classFile.toURI()));
                // Each class is defined once in this one loader. A unit that fails to load or
                // define is logged and skipped, and the rest still register.
                Class<?> clazz = dynLoader.define(unit.className, classBytes);

                // The class name also serves as the id of the added type.
                bbd.addAnnotatedType(manager.createAnnotatedType(clazz), clazz.getName());
            } catch (Exception e) {
                logger.log(Level.ERROR, unit.className + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Отклоняем бины модулей и плагинов, которых нет в classpath, а также вложенные классы
     */
    public <T> void decorateAnnotatedType(@Observes ProcessAnnotatedType<T> pat) {
        String className = pat.getAnnotatedType().getJavaClass().getName();
        logger.info("Check : " + className);
        // Nested and anonymous classes have $ in their binary name, so they are never turned into
        // beans.
        if (className.contains("$")) {
            pat.veto();
            return;
        }

        String module = null;
        String plugin = null;
        Matcher m = paymentModulePattern.matcher(className);
        // The payment pattern is tried first because the module pattern would capture payment for
        // these classes. The name is lowercased, so Card becomes card.
        if (m.find()) {
            module = m.group(1).toLowerCase();
        } else {
            m = modulePattern.matcher(className);
            if (m.find()) {
                module = m.group(1);
            } else {
                m = pluginPattern.matcher(className);
                if (m.find()) {
                    plugin = m.group(1);
                }
            }
        }

        // This is a substring test: a module whose name occurs in the text voiceip|phone skips the
        // resource check.
        if (module != null && "voiceip|phone".contains(module)) {
            // эти модули не проверяются
        } else if (module != null) {
            // The bean is kept only if the module's resource exists; for example, module inet
            // needs ru/seltevo/bgbilling/modules/inet.
            URL url = getClass().getClassLoader().getResource("ru/seltevo/bgbilling/modules/" + module);
            if (url == null) {
                logger.info("Skip process (module not found): " + className);
                pat.veto();
            }
        } else if (plugin != null) {
            // Same rule for plugins, looked up under ru/seltevo/bgbilling/plugins/ with the
            // captured name.
            URL url = getClass().getClassLoader().getResource("ru/seltevo/bgbilling/plugins/" + plugin);
            if (url == null) {
                logger.info("Skip process (plugin not found): " + className);
                pat.veto();
            }
        }
    }

    void afterTypeDiscovery(@Observes AfterTypeDiscovery atd) {
    }

    public void processAnnotatedType(@Observes ProcessAnnotatedType pat) {
    }
}
