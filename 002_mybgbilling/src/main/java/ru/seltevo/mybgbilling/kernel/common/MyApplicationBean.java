/*
 * Holds application-wide state for the customer portal: the billing server connection settings, a
 * web-service client, short-lived login tokens, and failed-login counters that decide when a
 * captcha is shown. init resolves the billing URL and credentials in three layers: built-in
 * defaults, then the bgbilling configuration section, then system properties. It uses the result
 * to build both the WSClient and the fields that HttpRequest reads. processLoginFailure and
 * processLoginOk update per-address and per-username counters, which needCaptcha compares against
 * configured thresholds. HttpRequest instances are produced per injection point and send Request
 * objects to the billing server with the credentials resolved in init.
 */
package ru.seltevo.mybgbilling.kernel.common;

import groovy.util.ConfigObject;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.groovy.GroovyBeanBuilder;
import ru.seltevo.common.util.TimeoutMap;
import ru.seltevo.mybgbilling.kernel.ws.WSClient;

@Named
@ApplicationScoped
public class MyApplicationBean {

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private Configuration configuration;
    /**
     * Failed-login counters per client address; each entry is stored with an expiry one hour (3
     * 600 000 ms) after it is created.
     */
    private TimeoutMap<String, AtomicLong> ipCheckMap;
    /**
     * Failed-login counters per username; each entry is stored with an expiry ten minutes (600 000
     * ms) after it is created.
     */
    private TimeoutMap<String, AtomicLong> loginCheckMap;
    /**
     * One-time tokens mapped to contract ids; each is stored with an expiry 20 000 ms after it is
     * issued.
     */
    private TimeoutMap<String, Integer> tokenAuthMap;

    private final SecureRandom random = new SecureRandom();

    private final CaptchaRenderer captchaRenderer = new CaptchaRenderer();

    /**
     * Built once in init from the resolved URL and credentials; sessions share it through
     * getWsClient.
     */
    private WSClient wsClient;

    @PostConstruct
    private void init() {
        logger.info("MyApplicationBean.init");
        GroovyBeanBuilder.addCommonStaticStars("ru.seltevo.mybgbilling.kernel.common.utils.CommonUtils");

        // The maps are created here rather than at their declarations, and destroy shuts each of
        // them down, so they exist only between init and destroy.
        this.ipCheckMap = new TimeoutMap<>("ipCheckMap");
        this.loginCheckMap = new TimeoutMap<>("loginCheckMap");
        this.tokenAuthMap = new TimeoutMap<>("tokenAuthMap");

        // Built-in defaults, used when neither the configuration nor a system property supplies a
        // value.
        String url = "http://127.0.0.1:8080/bgbilling/executer";
        String user = "admin";
        String password = "admin";

        ConfigObject configObject = configuration.getConfigObject();
        // The two blocks each read the bgbilling section on their own. If reading it throws
        // BGRuntimeException, the values chosen so far are kept and startup continues.
        try {
            ConfigObject conf = (ConfigObject) configObject.getProperty("bgbilling");
            url = (String) conf.getOrDefault("url", url);
        } catch (BGRuntimeException e) {
            logger.error(e.getMessage(), e);
        }

        try {
            ConfigObject conf = (ConfigObject) configObject.getProperty("bgbilling");
            user = (String) conf.getOrDefault("user", user);
            password = (String) conf.getOrDefault("password", password);
        } catch (BGRuntimeException e) {
            logger.error(e.getMessage(), e);
        }

        // System property override
        url = System.getProperty("my.bgbilling.url", url);
        // System properties are applied last, so they win over both the configuration and the
        // defaults; for example, when my.bgbilling.user is set, the configured user is ignored.
        user = System.getProperty("my.bgbilling.user", user);
        password = System.getProperty("my.bgbilling.password", password);

        // The same URL and credentials feed the WSClient and, below, the _url, _user and _password
        // fields that HttpRequest uses.
        wsClient = new WSClient(url, user, password, true, true);

        // If the URL cannot be parsed, the error is logged and _url stays null, while user and
        // password are still stored.
        try {
            _url = new URL(url);
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        }
        _user = user;
        _password = password;
    }

    @PreDestroy
    private void destroy() {
        logger.info("MyApplicationBean.destroy");

        this.ipCheckMap.shutdown();
        this.loginCheckMap.shutdown();
        this.tokenAuthMap.shutdown();
    }

    /**
     * Issues a random 64-character token that maps to the contract for 20 000 ms;
     * getContractIdByToken turns it back into the contract id.
     */
    public String generateToken(int contractId) {
        String token = generateToken();
        this.tokenAuthMap.put(token, contractId, System.currentTimeMillis() + 20000);
        return token;
    }

    /**
     * Removing the entry makes each token usable once. A second lookup, or a lookup of a token
     * that is not present, returns 0.
     */
    public int getContractIdByToken(String token) {
        Integer result = this.tokenAuthMap.remove(token);
        return result != null ? result.intValue() : 0;
    }

    /**
     * Builds the token by drawing 64 characters from a 62-symbol alphabet of digits and Latin
     * letters, using the shared SecureRandom.
     */
    private String generateToken() {
        int length = 64;
        String chars = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int charsLength = chars.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.appendCodePoint(chars.codePointAt(random.nextInt(charsLength)));
        }
        return sb.toString();
    }

    /**
     * Counts a failed login against the client address and, when one is given, against the
     * username. Blank and loopback addresses are only logged, so local requests never build up an
     * address count.
     */
    public void processLoginFailure(final String remoteAddr, final String username) {
        if (Utils.isBlankString(remoteAddr) || "127.0.0.1".equals(remoteAddr)) {
            logger.warn("Remote addr is: " + remoteAddr);
        } else {
            // The get-then-putIfAbsent sequence lets concurrent failures share one counter: if
            // another thread stored a counter first, putIfAbsent returns that one, and it is
            // incremented instead of the new one.
            AtomicLong ipCount = this.ipCheckMap.get(remoteAddr);
            if (ipCount == null) {
                AtomicLong newIpCount = new AtomicLong();
                ipCount = this.ipCheckMap.putIfAbsent(remoteAddr, newIpCount, System.currentTimeMillis() + 3600000);
                if (ipCount == null) {
                    ipCount = newIpCount;
                }
            }
            ipCount.incrementAndGet();
        }

        if (Utils.notBlankString(username)) {
            AtomicLong loginCount = this.loginCheckMap.get(username);
            if (loginCount == null) {
                AtomicLong newLoginCount = new AtomicLong();
                loginCount = this.loginCheckMap.putIfAbsent(username, newLoginCount, System.currentTimeMillis() + 600000);
                if (loginCount == null) {
                    loginCount = newLoginCount;
                }
            }
            loginCount.incrementAndGet();
        }
    }

    /**
     * A successful login removes the username counter entirely but only lowers the address counter
     * by one, so other failures from the same address still count; for example, three failures
     * followed by one success leave the address at two.
     */
    public void processLoginOk(final String remoteAddr, final String username) {
        this.loginCheckMap.remove(username);
        if (Utils.isBlankString(remoteAddr) || "127.0.0.1".equals(remoteAddr)) {
            logger.warn("Remote addr is: " + remoteAddr);
        } else {
            AtomicLong ipCount = this.ipCheckMap.get(remoteAddr);
            if (ipCount != null) {
                ipCount.decrementAndGet();
            }
        }
    }

    /**
     * Asks for a captcha once either counter reaches its configured threshold: with a login
     * threshold of 3, the third failure for a username makes this return true. The username is
     * checked first; a null or blank username skips that check, as happens when MySessionBean
     * calls this at session start.
     */
    public boolean needCaptcha(final String remoteAddr, final String username) {
        Configuration.Authentication authentication = configuration.getAuthentication();

        if (Utils.notBlankString(username)) {
            AtomicLong loginCount = this.loginCheckMap.get(username);
            if (loginCount != null && loginCount.get() >= authentication.getCaptchaLoginErrorCount()) {
                return true;
            }
        }
        // Blank and loopback addresses never trigger a captcha through the address counter.
        if (Utils.isBlankString(remoteAddr) || "127.0.0.1".equals(remoteAddr)) {
            logger.warn("Remote addr is: " + remoteAddr);
        } else {
            AtomicLong ipCount = this.ipCheckMap.get(remoteAddr);
            if (ipCount != null && ipCount.get() >= authentication.getCaptchaHostErrorCount()) {
                return true;
            }
        }
        return false;
    }

    public CaptchaRenderer getCaptchaRenderer() {
        return captchaRenderer;
    }

    /**
     * When a header is configured and present on the request, its value is returned as the client
     * address, as is and unparsed; otherwise the container's socket address is returned.
     */
    public String getRemoteAddr(final HttpServletRequest req) {
        String header = configuration.getHostHttpRequestHeader();

        if (header == null) {
            return req.getRemoteAddr();
        } else {
            String result = req.getHeader(header);
            if (result != null) {
                return result;
            } else {
                return req.getRemoteAddr();
            }
        }
    }

    /**
     * A header value that does not parse to a non-negative integer falls back to the container's
     * remote port; for example, "abc" parses to -1, so the socket port is returned.
     */
    public int getRemotePort(final HttpServletRequest req) {
        String header = configuration.getPortHttpRequestHeader();

        if (header == null) {
            return req.getRemotePort();
        } else {
            String result = req.getHeader(header);
            if (result != null) {
                int port = Utils.parseInt(result, -1);
                if (port >= 0) {
                    return port;
                }
            }
            return req.getRemotePort();
        }
    }

    /**
     * Package-private so that MySessionBean can share this one client across all sessions.
     */
    WSClient getWsClient() {
        return wsClient;
    }

    /**
     * CDI producer: each injection point of HttpRequest gets a new inner instance, tied to this
     * application bean and its connection settings.
     */
    @Produces
    HttpRequest newHttpRequest() {
        return new HttpRequest();
    }

    public class HttpRequest {
        HttpRequest() {}

        /**
         * Copies the routing fields into a Request, then reads args as attribute name/value pairs,
         * so args must hold an even number of elements with a String at each even index. LocalDate
         * values are written as two-digit day, two-digit month and four-digit year separated by
         * dots. A null value becomes an empty string, and anything else goes through
         * String.valueOf.
         */
        private Request newRequest(String module, int moduleId, String action, int contractId, Object... args) {
            Request request = new Request();
            request.setModule(module);
            request.setModuleId(moduleId);
            request.setAction(action);
            request.setContractId(contractId);
            for (int i = 0; i < args.length; i += 2) {
                String value;
                if (args[i+1] instanceof LocalDate) {
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
                    value = formatter.format((LocalDate)args[i+1]);
                } else if (args[i+1] == null) {
                    value = "";
                } else {
                    value = String.valueOf(args[i+1]);
                }
                request.setAttribute((String)args[i], value);
            }

            return request;
        }

        /**
         * Posts the request to the billing server with the credentials from init and returns the
         * parsed XML response, after logging it serialized as UTF-8. Any Throwable, including one
         * thrown while building the request, is logged and rethrown as BGException with the same
         * message.
         */
        public Document requestXml(String module, int moduleId, String action, int contractId, Object... args) throws BGException {
            try {
                Request request = newRequest(module, moduleId, action, contractId, args);

                // отправка запроса на сервер и получение xml документа
                TransferData td = new TransferData(_url);
                td.setUser(_user, _password);
                td.postData(request);
                Document result = td.getDocument();

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                XMLUtils.serialize(result, outputStream, "UTF-8");
                logger.info("xmlResponse: " + new String(outputStream.toByteArray()));
                return result;
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);
                throw new BGException(e.getMessage(), e);
            }
        }

        /**
         * Works like requestXml but returns TransferData's HTTP data source without parsing or
         * logging the response body.
         */
        public TransferData.HTTPDataSource request(String module, int moduleId, String action, int contractId, Object... args) throws BGException {
            try {
                Request request = newRequest(module, moduleId, action, contractId, args);
                TransferData td = new TransferData(_url);
                td.setUser(_user, _password);
                TransferData.HTTPDataSource result = td.getDataSource(request);
                logger.info("dataSourceResponse");
                return result;
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);
                throw new BGException(e.getMessage(), e);
            }
        }

    }

    /**
     * Set by init and read by every HttpRequest built from this bean.
     */
    private URL _url;
    private String _user;
    private String _password;

}
