/*
 * Loads the application's Groovy configuration once, then serves its values through a Config
 * wrapper, caching results per user session in ConfigurationCacheBean. init parses the script and
 * drops keys under "bgbilling.". It also builds the Config, sets up six-minute lookups of billing
 * modules and plugins over the web-service client, publishes currency values to the application
 * map and settles the authentication settings. The get methods cache per session, while the invoke
 * methods recompute on every call. Both can pass an argument, such as the session's contract, to a
 * configured closure. getMenuFactory lazily turns a separate menu script into a contract-to-menu
 * function.
 */
package ru.seltevo.mybgbilling.kernel.common;

import groovy.lang.Closure;
import groovy.lang.GroovyShell;
import groovy.lang.MissingMethodException;
import groovy.util.ConfigObject;

import jakarta.annotation.PostConstruct;
import jakarta.el.LambdaExpression;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.function.ThrowingFunction;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.common.groovy.GroovyBeanBuilder;
import ru.seltevo.mybgbilling.kernel.menu.MenuItem;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrType;

@Named
@ApplicationScoped
public class Configuration {

    private final static Logger logger = LogManager.getLogger();

    /**
     * Raw base URL; getBaseURI trims one trailing slash from it and parses it lazily into baseURI.
     */
    private String baseUrl = null;
    private URI baseURI = null;
    private String theme = "yeti";

    /**
     * Both lookups are built in init and reach the billing services only when read, with a
     * lifetime of six minutes as given there.
     */
    private Expirable<List<BGModule>> moduleList;
    private Expirable<Map<String, PluginItem>> pluginMap;

    private String currencySymbol = "";
    private String currencyCode = "RUB";

    private String hostHttpRequestHeader = null;
    private String portHttpRequestHeader = null;

    private String startPage;

    /**
     * Parsed configuration tree; configMap is its flattened form with dotted keys and is what
     * Config and getParameterMap read.
     */
    private ConfigObject configObject;

    private @Inject Instance<CustomerBean> customerBean;
    private @Inject Instance<ConfigurationCacheBean> configurationCacheBean;
    private Map<Object, Object> configMap;
    private Config config;
    /**
     * Supplies the session's current contract as the closure argument for keyed values, so a
     * configured closure with one parameter receives that contract; it is called only while a
     * value is being computed for the session cache.
     */
    private ThrowingSupplier<Object> configArgumentSupplier = () -> {
        CustomerBean customerBean = this.customerBean.get();
        return customerBean.getContract();
    };

    private Currency currency;

    private Map<Integer, List<Integer>> activateModuleActions = new HashMap<>();

    private Authentication authentication;

    ConfigObject getConfigObject() {
        return configObject;
    }

    public Map<Integer, List<Integer>> getActivateModuleActions() {
        return activateModuleActions;
    }

    /**
     * Runs once after injection and needs a current FacesContext, since both the config script and
     * the application map are reached through it.
     */
    @PostConstruct
    private void init() {
        try {
            GroovyBeanBuilder.addCommonStaticStars("ru.seltevo.mybgbilling.kernel.common.utils.CommonUtils");
            GroovyBeanBuilder bb = new GroovyBeanBuilder();
            bb.setClassLoader(getClass().getClassLoader());
            // The bean itself is visible to the script as "context", so configuration code can
            // read back from it.
            bb.setInitialVariable("context", this);
            bb.setMappedClass("authentication", Authentication.class);
            bb.setMappedClass("authenticationMode", AuthenticationMode.class);
            ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
            configObject = bb.load(externalContext.getResourceAsStream("/WEB-INF/mybgbilling-conf.groovy"),
                    "mybgbilling-conf.groovy");
            // Flattening turns nested blocks into dotted keys, e.g. a block "a { b = 1 }" becomes
            // the key "a.b".
            configMap = configObject.flatten();
            // Keys under "bgbilling." are dropped here, so neither get nor getParameterMap ever
            // sees them.
            configMap.entrySet()
                    .removeIf(e -> e.getKey() instanceof String && ((String) e.getKey()).startsWith("bgbilling."));
        } catch (Exception e) {
            // Parse errors are only logged; configObject and configMap then stay as they were and
            // init carries on.
            logger.error("Error while parsing mybgbilling-conf.groovy");
            logger.error(e.getMessage(), e);
        }

        try {
            // No value producer is given, so closures run with the argument supplier passed per
            // call rather than against a delegate object.
            config = new Config(configMap);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        // Blank header names become null so callers need to test only for null.
        if (Utils.isBlankString(hostHttpRequestHeader)) {
            hostHttpRequestHeader = null;
        }
        if (Utils.isBlankString(portHttpRequestHeader)) {
            portHttpRequestHeader = null;
        }

        // The application bean is looked up by name through the EL resolver on every reload, so a
        // reload also needs a current FacesContext.
        moduleList = Expirable.of(() -> {
            MyApplicationBean application = (MyApplicationBean) FacesContext.getCurrentInstance().getELContext()
                    .getELResolver()
                    .getValue(FacesContext.getCurrentInstance().getELContext(), null, "myApplicationBean");
            ModuleService moduleService = application.getWsClient().getPort(ModuleService.class, 0);
            return moduleService.moduleList();
        }, 6, TimeUnit.MINUTES);

        pluginMap = Expirable.of(() -> {
            MyApplicationBean application = (MyApplicationBean) FacesContext.getCurrentInstance().getELContext()
                    .getELResolver()
                    .getValue(FacesContext.getCurrentInstance().getELContext(), null, "myApplicationBean");
            PlugincfgService plugincfgService = application.getWsClient().getPort(PlugincfgService.class, 0);
            // Plugins are keyed by their full name; Collectors.toMap throws IllegalStateException
            // on a repeated name, which isPluginEnabled turns into false.
            return Utils.maskNull(plugincfgService.getPlugins()).stream()
                    .collect(Collectors.toMap(PluginItem::getName, a -> a));
        }, 6, TimeUnit.MINUTES);

        // The pair is reset only when both are blank; a blank code alone reaches
        // Currency.getInstance, which throws IllegalArgumentException for a code it does not know.
        if (Utils.isBlankString(currencySymbol) && Utils.isBlankString(currencyCode)) {
            currencyCode = "RUB";
            currencySymbol = "";
        }

        currency = Currency.getInstance(currencyCode);

        ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
        // Each value is stored under two names, the full one and a short alias, for use in page
        // expressions.
        externalContext.getApplicationMap().put("currencySymbol", currencySymbol);
        externalContext.getApplicationMap().put("curSym", currencySymbol);
        externalContext.getApplicationMap().put("currencyCode", currencyCode);
        externalContext.getApplicationMap().put("curCode", currencyCode);

        try {
            // The configured "authentication" entry is read through the session-caching get and
            // cast; a missing entry gives a fresh Authentication with default counts.
            authentication = (Authentication) get("authentication");
            if (authentication == null) {
                authentication = new Authentication();
            }
            // With no modes configured, login falls back to a single "contract" mode; otherwise
            // every mode without a role gets "customer".
            if (authentication.modes == null || authentication.modes.size() == 0) {
                AuthenticationMode mode = new AuthenticationMode();
                mode.mode = "contract";
                authentication.modes = new ArrayList<>(1);
                authentication.modes.add(mode);
            } else {
                // устанавливаем роль по умолчанию
                for (AuthenticationMode mode : authentication.modes) {
                    if (mode.role == null) {
                        mode.role = "customer";
                    }
                }
            }
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Currency getCurrency() {
        return currency;
    }

    public URI getBaseURI() {
        if (baseUrl == null) {
            return null;
        }
        if (baseURI == null) {
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            try {
                baseURI = new URI(baseUrl);
            } catch (URISyntaxException e) {
                baseUrl = null;
                logger.error(e.getMessage(), e);
            }
        }
        return baseURI;
    }

    public String getTheme() {
        return theme;
    }

    public String getStartPage() {
        return startPage;
    }

    /**
     * Returns null when init did not get as far as setting up the lookup.
     */
    public List<BGModule> getModuleList() {
        return moduleList != null ? moduleList.get() : null;
    }

    public String getHostHttpRequestHeader() {
        return hostHttpRequestHeader;
    }

    public String getPortHttpRequestHeader() {
        return portHttpRequestHeader;
    }

    /**
     * Исходное значение параметра или значение по умолчанию.
     *
     * Значения будут закешированы на уровне сессии
     *
     * @param key
     * @param def значение по умолчанию
     * @return Объект либо значение по ключу
     */
    public Object get(final String key, final Object def) throws BGException {
        // Cached per session under the key alone. When the key is absent or yields null,
        // Config.get returns def, and that first def is what later calls get, whatever def they
        // pass. A null def stores nothing, so the key is computed again next time.
        return configurationCacheBean.get().computeIfAbsent(key,
                (ThrowingFunction<String, Object>) k -> config.get(k, def, null, configArgumentSupplier));
    }

    /**
     * Исходное значение параметра или значение по умолчанию.
     *
     * Значения будут закешированы на уровне сессии
     *
     * @param key
     * @param argumentSupplier - компутабл аргумент
     * @param def значение по умолчанию
     * @return Объект либо значение по ключу
     */
    public Object get(final String key, final ThrowingSupplier<Object> argumentSupplier, final Object def) throws BGException {
        try {
            // Same caching as above, so the argument supplier is consulted at most once per key
            // and session. A closure whose parameters do not fit the argument raises
            // MissingMethodException, which is logged and answered with def without caching.
            return configurationCacheBean.get().computeIfAbsent(key,
                    (ThrowingFunction<String, Object>) k -> config.get(k, def, null, argumentSupplier));
        } catch(MissingMethodException ex) {
            logger.error(ex.getMessage(), ex);
            return def;
        }
    }

    /**
     * Исходное значение параметра или значение по умолчанию.
     *
     * Значения не будут закешированы
     *
     * @param key
     * @param argumentSupplier - параметр для расчета значения параметра
     * @param def значение по умолчанию
     * @return Объект либо значение по ключу
     */
    public Object invoke(final String key, final ThrowingSupplier<Object> argumentSupplier, final Object def) throws BGException {
        try {
            // No cache here: the closure runs on every call with a fresh argument.
            return config.get(key, def, null, argumentSupplier);
        } catch(MissingMethodException ex) {
            logger.error(ex.getMessage(), ex);
            return def;
        }
    }

    /**
     * Sentinel default that no configured value can equal, letting the three-argument methods tell
     * "no value" apart from a real one and evaluate def only then.
     */
    private static final Object DEF = new Object();

    /**
     * Исходное значение параметра или значение по умолчанию.
     *
     * Значения не будут закешированы
     *
     * @param key
     * @param argument - параметр для расчета значения параметра
     * @param def LambdaExpression либо объект
     * @return Объект либо значение по ключу
     */
    public Object invoke(final String key, final Object argument, final Object def) throws BGException {
        Object result;
        // An EL lambda argument is called with no parameters, and an ArrayList result becomes an
        // array. Config.get spreads an array across the closure's parameters, e.g. a lambda giving
        // [a, b] calls {x, y -> ...} with x=a and y=b.
        if (argument instanceof LambdaExpression) {
            result = invoke(key, () -> {
                Object arg = ((LambdaExpression) argument).invoke(new Object[0]);
                if (arg instanceof ArrayList) {
                    return ((List<?>) arg).toArray();
                }
                return arg;
            }, DEF);
        } else {
            result = invoke(key, () -> argument, DEF);
        }
        // def is evaluated lazily: a LambdaExpression def runs only when the key gave no value.
        if (result == DEF) {
            if (def instanceof LambdaExpression) {
                return ((LambdaExpression) def).invoke(new Object[0]);
            }
            return def;
        }
        return result;
    }

    /**
     * Исходное значение параметра или значение по умолчанию.
     *
     * Значения будут закешированы на уровне сессии
     *
     * @param key
     * @param argument - параметр для расчета значения параметра
     * @param def LambdaExpression либо объект
     * @return Объект либо значение по ключу
     */
    public Object get(final String key, final Object argument, final Object def) throws BGException {
        Object result;
        if (argument instanceof LambdaExpression) {
            // Unlike invoke, the computed value or DEF is cached for the session, so a later call
            // with another argument still gets the first result.
            result = get(key, () -> {
                Object arg = ((LambdaExpression) argument).invoke(new Object[0]);
                if (arg instanceof ArrayList) {
                    return ((List<?>) arg).toArray();
                }
                return arg;
            }, DEF);
        } else {
            result = get(key, () -> argument, DEF);
        }
        if (result == DEF) {
            if (def instanceof LambdaExpression) {
                return ((LambdaExpression) def).invoke(new Object[0]);
            }
            return def;
        }
        return result;
    }

    /**
     * Значение параметра по ключу.
     *
     * Значения будут закешированы на уровне сессии
     *
     * @param key
     * @return Объект
     */
    public Object get(final String key) throws BGException {
        // Returns null when the Config could not be built.
        if (config == null) {
            return null;
        }
        // Goes through Config's own null producer and supplier, so a closure value is called with
        // no arguments.
        return configurationCacheBean.get().computeIfAbsent(key,
                (ThrowingFunction<String, Object>) k -> config.get(k));
    }

    /**
     * Список значений по ключу
     *
     * @param key
     * @return Исходное представление списка
     */
    public List<Config> subList(String key) throws BGException {
        return subList(key, null);
    }

    /**
     * Список значений по ключу
     *
     * @param key
     * @param argumentSupplier - компутабл аргумент
     * @return Исходное представление списка
     */
    public List<Config> subList(String key, ThrowingSupplier<Object> argumentSupplier) throws BGException {
        // No value producer is passed, and Config keeps the list only when argumentSupplier is
        // null; that cache lives in Config, so it is shared by all sessions.
        return config.subList(key, null, argumentSupplier);
    }

    /**
     * @return {@link ParameterMap}
     */
    public ParameterMap getParameterMap() {
        Map<String, String> map = new HashMap<>();
        // String.valueOf turns null values into "null" and other values into their toString text.
        for (Map.Entry<Object, Object> e : configMap.entrySet()) {
            map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return new Preferences(map);
    }

    /**
     * Built on first use by getMenuFactory; volatile so a function built by one thread is seen by
     * others.
     */
    volatile Function<Contract, MenuItem> menuFactory;

    public Function<Contract, MenuItem> getMenuFactory() {
        if (menuFactory != null) {
            return menuFactory;
        }
        try {
            ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
            String script = new String(Utils.readByBlock(externalContext.getResourceAsStream("/WEB-INF/mybgbilling-menu.groovy")));
            // The menu script's text becomes the body of a one-parameter closure assigned to
            // createMenu, so inside the script "contract" names the contract being rendered.
            script = "menuFactory { createMenu = { contract -> " + script + "\n}}";

            GroovyBeanBuilder bb = new GroovyBeanBuilder();
            bb.setClassLoader(getClass().getClassLoader());

            MenuFactory menuFactory = new MenuFactory();
            // The wrapped script's createMenu assignment is expected to land on this object, whose
            // field is read below.
            bb.setInitialVariable("menuFactory", menuFactory);
            bb.setMappedClass("menu", MenuItem.class);
            // Load failures are logged and rethrown, then wrapped below in BGRuntimeException.
            try {
                bb.load(new ByteArrayInputStream(script.getBytes("UTF-8")), "mybgbilling-menu.groovy");
            } catch (BGException ex) {
                logger.error("Error while parsing mybgbilling-menu.groovy");
                throw ex;
            } catch (RuntimeException ex) {
                logger.error("Error while parsing mybgbilling-menu.groovy");
                throw ex;
            }

            bb = null;

            // Each call runs the closure with the contract and casts its result to MenuItem.
            this.menuFactory = (Contract contract) -> {
                return (MenuItem) menuFactory.createMenu.call(contract);
            };
        } catch(Exception ex) {
            throw new BGRuntimeException(ex);
        }
        // The local MenuFactory is out of scope here, so this returns the field just set.
        return menuFactory;
    }

    public boolean isPluginEnabled(String plugin) {
        try {
            // Plugin names are given without the package prefix, e.g. "x" looks up
            // "ru.seltevo.bgbilling.plugins.x"; unknown plugins or lookup errors count as disabled.
            PluginItem pluginItem = pluginMap.get().get("ru.seltevo.bgbilling.plugins." + plugin);
            return (pluginItem != null) ? pluginItem.isEnabled() : false;
        } catch(Exception ex) {
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }

    public Expirable<Map<String, PluginItem>> getPluginMap() {
        return pluginMap;
    }

    public static void main(String[] args) {
        Closure<String> username = (Closure<String>) new GroovyShell().evaluate("{ s -> s.replaceAll( /^8(.+)$/ ){ all, m -> '7'+m } }");
        username = (Closure<String>) new GroovyShell().evaluate("{ s -> s.replaceAll( '^8(.+)$', '7$1' ) }");
        username = (Closure<String>) new GroovyShell().evaluate("{ s -> s.replaceAll( /^8(.+)$/, '7$1' ) }");
        System.out.println(username.call("8917401"));
    }

    /**
     * Holds the closure that the wrapped menu script assigns to createMenu.
     */
    public static class MenuFactory {
        public Closure<?> createMenu;
    }

    /**
     * Defaults hold unless the configuration sets them: 5 and 20 for the two captcha error counts
     * and 30 for blocking a host.
     */
    public static class Authentication {
        private int captchaLoginErrorCount = 5;
        private int captchaHostErrorCount = 20;
        private int blockHostErrorCount = 30;

        private List<AuthenticationMode> modes = new ArrayList<>();

        public int getCaptchaLoginErrorCount() {
            return captchaLoginErrorCount;
        }

        public int getCaptchaHostErrorCount() {
            return captchaHostErrorCount;
        }

        public int getBlockHostErrorCount() {
            return blockHostErrorCount;
        }

        public List<AuthenticationMode> getModes() {
            return modes;
        }
    }

    /**
     * One login mode read from configuration; getParameterType and getParameterTypeName fall back
     * to the TEXT attribute type when no parameterSpec is set.
     */
    public static class AuthenticationMode implements Serializable {

        private static final long serialVersionUID = 627384943344506058L;
        private String title;
        private String mode;
        private String module;
        private int moduleId;
        private int parameterId;
        private ContractParameterGroupAttr parameterSpec;
        private String role;
        private Closure<Boolean> filter;
        private boolean usernameIgnoreCase = true;
        /**
         * The default username rewrite replaces a leading 8 with 7, e.g. "8917401" becomes
         * "7917401"; input not starting with 8 passes unchanged.
         */
        private Closure<String> username = (Closure<String>) new GroovyShell().evaluate("{ s -> s.replaceAll( /^8(.+)$/,'7$1' ) }");

        public String getMode() {
            return mode;
        }

        public String getModule() {
            return module;
        }

        public int getModuleId() {
            return moduleId;
        }

        public Closure<Boolean> getFilter() {
            return filter;
        }

        public void setFilter(Closure<Boolean> filter) {
            this.filter = filter;
        }

        public String getRole() {
            return role;
        }

        public boolean isUsernameIgnoreCase() {
            return usernameIgnoreCase;
        }

        public int getParameterId() {
            return parameterId;
        }

        public int getParameterType() {
            return (parameterSpec != null) ? parameterSpec.getType() : EntitySpecAttrType.TEXT.getCode();
        }

        public String getParameterTypeName() {
            return (parameterSpec != null) ? parameterSpec.getTypeName() : ContractParameterGroupAttr.getTypeName(EntitySpecAttrType.TEXT.getCode());
        }

        public ContractParameterGroupAttr getParameterSpec() {
            return parameterSpec;
        }

        public Closure<String> getUsername() {
            return username;
        }

        public String getTitle() {
            return title;
        }
    }
}
