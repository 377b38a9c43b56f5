/*
 * Resolves keys from UTF-8 properties files found through the class loader, using the language
 * file over the base file for the current Faces locale. properties() picks the locale on every
 * call and caches one Properties per language code for the life of the bundle. handleGetObject,
 * handleKeySet and getKeys all go through it, so one instance can answer in different languages
 * from one request to the next.
 */
package ru.seltevo.mybgbilling.kernel.common.locale;

import jakarta.faces.context.FacesContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bundle read from UTF-8 properties files, {@code <baseName>_<language>.properties} over
 * {@code <baseName>.properties}. The JDK keeps one instance for every locale, so the locale is taken from the
 * current view (or, before there is one, the request) on each lookup.
 */
public abstract class Utf8Bundle extends java.util.ResourceBundle {

    private final String baseName;

    /**
     * Keyed by language only, so en_US and en_GB share one entry; each file is read once per
     * language, and later edits to it are not seen.
     */
    private final Map<String, Properties> cache = new ConcurrentHashMap<>();

    protected Utf8Bundle(String baseName) {
        this.baseName = baseName;
    }

    private Properties properties() {
        FacesContext context = FacesContext.getCurrentInstance();
        // Outside a Faces request, when there is no FacesContext, the JVM default locale is used.
        Locale locale = context == null ? Locale.getDefault()
                : context.getViewRoot() != null ? context.getViewRoot().getLocale() : context.getExternalContext().getRequestLocale();
        return cache.computeIfAbsent(locale.getLanguage(), language -> {
            Properties result = load(baseName + ".properties", null);
            // An empty language, as with Locale.ROOT, uses the base file alone. Otherwise the
            // language file's Properties keeps the base file as its defaults, so any key missing
            // there falls through to the base file.
            return language.isEmpty() ? result : load(baseName + "_" + language + ".properties", result);
        });
    }

    private Properties load(String name, Properties defaults) {
        Properties result = new Properties(defaults);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            // A file that isn't found yields an empty Properties that shows only its defaults.
            if (in != null) {
                result.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
        return result;
    }

    @Override
    protected Object handleGetObject(String key) {
        // Returns null for an unknown key; ResourceBundle.getObject then tries the parent bundle
        // and throws MissingResourceException.
        return properties().getProperty(key);
    }

    @Override
    protected Set<String> handleKeySet() {
        // stringPropertyNames also includes the keys of the defaults, so the base file's keys are
        // listed as well.
        return properties().stringPropertyNames();
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(handleKeySet());
    }
}
