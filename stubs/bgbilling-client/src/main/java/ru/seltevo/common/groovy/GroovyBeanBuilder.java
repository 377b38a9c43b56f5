/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.groovy;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import groovy.util.ConfigObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.ImportCustomizer;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Evaluates a configuration script into a ConfigObject, in the manner of ConfigSlurper: {@code a { b = 1 }} and
 * {@code a.b = 1} make nested objects. A name given a mapped class builds a bean instead: {@code name { ... }}
 * makes a new instance, runs the block with the bean as its delegate and returns the bean; at the top level of a
 * block the bean is also stored under the name. An initial variable given a block runs the block on that object.
 */
public class GroovyBeanBuilder {

    private static final Set<String> COMMON_STATIC_STARS = new LinkedHashSet<>();

    private final Map<String, Object> initialVariables = new HashMap<>();
    private final Map<String, Class<?>> mappedClasses = new HashMap<>();
    private ClassLoader classLoader = GroovyBeanBuilder.class.getClassLoader();

    /** Classes whose static members every script built afterwards may call without an import. */
    public static synchronized void addCommonStaticStars(String className) {
        COMMON_STATIC_STARS.add(className);
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setInitialVariable(String name, Object value) {
        initialVariables.put(name, value);
    }

    public void setMappedClass(String name, Class<?> clazz) {
        mappedClasses.put(name, clazz);
    }

    public ConfigObject load(InputStream in, String name) throws BGException {
        if (in == null) {
            throw new BGException("Script not found: " + name);
        }
        CompilerConfiguration compilerConfiguration = new CompilerConfiguration();
        compilerConfiguration.setScriptBaseClass(BuilderScript.class.getName());
        ImportCustomizer imports = new ImportCustomizer();
        synchronized (GroovyBeanBuilder.class) {
            COMMON_STATIC_STARS.forEach(imports::addStaticStars);
        }
        compilerConfiguration.addCompilationCustomizers(imports);
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            GroovyShell shell = new GroovyShell(classLoader, new Binding(), compilerConfiguration);
            BuilderScript script = (BuilderScript) shell.parse(reader, name.replaceAll("\\W", "_"));
            script.builder = this;
            script.stack.push(new ConfigObject());
            script.run();
            return script.stack.getLast();
        } catch (RuntimeException | java.io.IOException e) {
            throw new BGException("Error in " + name + ": " + e.getMessage(), e);
        }
    }

    /** The base class of the scripts: reads and writes go to the block being built. */
    public abstract static class BuilderScript extends Script {

        GroovyBeanBuilder builder;
        final Deque<ConfigObject> stack = new ArrayDeque<>();
        private int beanDepth;

        @Override
        public Object getProperty(String property) {
            if (builder.initialVariables.containsKey(property)) {
                return builder.initialVariables.get(property);
            }
            ConfigObject current = stack.peek();
            if (current != null && !current.containsKey(property) && getBinding().hasVariable(property)) {
                return getBinding().getVariable(property);
            }
            return current != null ? current.getProperty(property) : super.getProperty(property);
        }

        @Override
        public void setProperty(String property, Object value) {
            stack.peek().put(property, value);
        }

        @Override
        public Object invokeMethod(String name, Object args) {
            Object[] arguments = args instanceof Object[] ? (Object[]) args : new Object[] {args};
            Closure<?> block = arguments.length > 0 && arguments[arguments.length - 1] instanceof Closure
                    ? (Closure<?>) arguments[arguments.length - 1] : null;
            if (block == null) {
                return super.invokeMethod(name, args);
            }
            Class<?> mapped = builder.mappedClasses.get(name);
            if (mapped != null) {
                Object bean;
                try {
                    bean = mapped.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot make " + mapped.getName(), e);
                }
                if (beanDepth == 0) {
                    stack.peek().put(name, bean);
                }
                beanDepth++;
                try {
                    callOn(block, bean);
                } finally {
                    beanDepth--;
                }
                return bean;
            }
            if (builder.initialVariables.containsKey(name)) {
                Object target = builder.initialVariables.get(name);
                callOn(block, target);
                return target;
            }
            ConfigObject current = stack.peek();
            Object existing = current.get(name);
            ConfigObject nested = existing instanceof ConfigObject ? (ConfigObject) existing : new ConfigObject();
            current.put(name, nested);
            stack.push(nested);
            try {
                block.call();
            } finally {
                stack.pop();
            }
            return nested;
        }

        private static void callOn(Closure<?> block, Object delegate) {
            Closure<?> copy = (Closure<?>) block.clone();
            copy.setDelegate(delegate);
            copy.setResolveStrategy(Closure.DELEGATE_FIRST);
            copy.call();
        }
    }
}
