/*
 * Handles customer sign-in for the self-care web application, backing the login and password-reset
 * forms. Credentials reach it from a form post, from request parameters (authToken,
 * username/password/authMode) or from a one-time password in the URL. Each route ends in login(),
 * doLogin() or a module AuthenticationBean. In contract mode the contract title and password are
 * checked against the billing web service through a small pooled client, and the matched Contract
 * is stored in the HTTP session. Successful and failed attempts are logged asynchronously through
 * ContractLoginService, and the application bean counts failures per remote address to decide when
 * a captcha is required. The conversation started in init() spans the login page and is ended
 * after a successful login.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import groovy.util.ConfigObject;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.Conversation;
import jakarta.enterprise.context.ConversationScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.xml.ws.Holder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.CredentialException;
import javax.security.auth.login.FailedLoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.ContractLoginService;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.groovy.GroovyBeanBuilder;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.utils.CommonUtils;
import ru.seltevo.mybgbilling.kernel.common.utils.Utils;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;
import ru.seltevo.mybgbilling.kernel.ws.Pool;
import ru.seltevo.mybgbilling.kernel.ws.WSClient;

/**
 * Conversation-scoped, so the entered username, password, chosen mode and the captured original
 * request survive the postbacks of the login page until login() ends the conversation.
 */
@Named
@ConversationScoped
@BGInjection
public class LoginBean implements Serializable {
    private static final long serialVersionUID = -2421257459318323205L;
    private static final Logger logger = LogManager.getLogger();

    @Inject
    private Configuration configuration;
    @Inject
    private MyApplicationBean application;
    @Inject
    private MySessionBean sessionBean;
    /**
     * Resolved by the custom BGInject mechanism rather than CDI; it is used only for writing login
     * log entries and login events.
     */
    @BGInject(module = false)
    private ContractLoginService contractLoginService;

    @Inject
    private Conversation conversation;

    /**
     * Starts as the first configured mode and can be replaced by the form or by requestLogin();
     * login() falls back to the first mode again when the current value is no longer in the
     * configured list.
     */
    private Configuration.AuthenticationMode authenticationMode;
    private String username;
    private String password;
    /**
     * Cleared to an empty string after each captcha check, whether it passes or fails, so a typed
     * value is never reused for a second attempt.
     */
    private String captcha;
    private String email;
    private String appContext;

    /**
     * Converts minutes to the milliseconds the Conversation API expects, e.g. 3 becomes 180000.
     */
    public void setConversationTimeout(int minutes) {
        conversation.setTimeout(TimeUnit.MINUTES.toMillis(minutes));
    }

    @PostConstruct
    private void init() {
        logger.info("LoginBean - init");

        // Assumes at least one authentication mode is configured; get(0) throws on an empty list.
        authenticationMode = configuration.getAuthentication().getModes().get(0);

        // Only a transient conversation is promoted to long-running, so a bean restored inside an
        // existing conversation keeps that conversation's timeout.
        if (conversation.isTransient()) {
            conversation.begin();
            conversation.setTimeout(TimeUnit.MINUTES.toMillis(3));
        }

        {
            FacesContext context = FacesContext.getCurrentInstance();
            HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
            // Stores the request URI relative to the context path without its leading slash, e.g.
            // "/app/kernel/x.xhtml" with context "/app" gives "kernel/x.xhtml". The query string
            // is kept so login() can redirect back to it after sign-in.
            if (request.getRequestURI().startsWith(request.getContextPath())) {
                requestedPage = request.getRequestURI().substring(request.getContextPath().length() + 1);
            }
            if (Utils.notBlankString(request.getQueryString())) {
                requestedQuery = request.getQueryString();
            }
            requestedParams = request.getParameterMap();

            // Runs during bean construction, so a passwordOnce link logs the customer in before
            // the login form is ever shown.
            checkPasswordOnce(request);
        }
    }

    /**
     * Signs in with a one-time password taken from the passwordOnce request parameter. The
     * one-time value is resolved to a contract id by the billing service, and the contract's own
     * title and password then go through loginInternal(). The customer is then sent to the
     * password page. Nothing happens when the parameter is blank.
     */
    private void checkPasswordOnce(HttpServletRequest request) {
        String passwordOnce = request.getParameter("passwordOnce");
        if (Utils.notBlankString(passwordOnce)) {
            logger.info("passwordOnce received");

            // Checks the failure counter for the caller's address with a null username. When
            // enough failures have been recorded for that address, the one-time password is
            // ignored entirely and the normal login form is shown.
            if (application.needCaptcha(application.getRemoteAddr(request), null)) {
                logger.info("too many errors with login with remoteAddr: " + application.getRemoteAddr(request));
                return;
            }

            try {
                ContractService contractService = sessionBean.getPort(ContractService.class, 0);
                int contractId = contractService.contractPasswordOnceCheck(passwordOnce);
                // Any id of 0 or below is treated as "no match" and counted as a login failure for
                // the address.
                if (contractId > 0) {
                    logger.info("found contract by passwordOnce " + contractId);
                    Contract contract = contractService.contractGet(contractId);

                    setUsername(contract.getTitle());
                    setPassword(contract.getPassword());
                    // The contract's credentials are copied into the bean only for the duration of
                    // loginInternal(). The finally block blanks them afterwards so they are never
                    // rendered back into the login form fields.
                    try {
                        loginInternal();
                    } finally {
                        setUsername("");
                        setPassword("");
                    }
                    // The session-level beans are looked up by EL name. Flagging passwordOnce and
                    // preselecting "kernel/password" makes the customer land on the
                    // password-change page after the redirect to index.xhtml.
                    CustomerBean customerBean = FacesContext.getCurrentInstance().getApplication().evaluateExpressionGet(FacesContext.getCurrentInstance(), "#{customerBean}", CustomerBean.class);
                    customerBean.setPasswordOnce(true);
                    NavigationBean navigationBean = FacesContext.getCurrentInstance().getApplication().evaluateExpressionGet(FacesContext.getCurrentInstance(), "#{navigationBean}", NavigationBean.class);
                    navigationBean.setPage("kernel/password");
                    try {
                        FacesContext.getCurrentInstance().getExternalContext().redirect("index.xhtml");
                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                    }
                } else {
                    logger.info("not found contract by passwordOnce");
                    application.processLoginFailure(application.getRemoteAddr(request), null);
                }
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
        }

    }

    @PreDestroy
    private void destroy() {
    }

    /**
     * Lets a non-contract authentication module inspect the request before the form is submitted.
     */
    public void preprocessAuthentication() {
        if (authenticationMode != null) {
            preprocessAuthenticationMode(authenticationMode);
        }
    }

    /**
     * Contract mode needs no preprocessing. For other modes the bean named after the module plus
     * "AuthenticationBean" is resolved through EL, e.g. module "x" resolves "xAuthenticationBean".
     * It receives this LoginBean so it can fill in login fields. When no such bean exists, the
     * step is silently skipped.
     */
    private void preprocessAuthenticationMode(Configuration.AuthenticationMode authenticationMode) {
        if (this.authenticationMode == null || "contract".equals(this.authenticationMode.getMode())) {
            return;
        }

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();

        AuthenticationBean authenticationBean = (AuthenticationBean) context.getELContext().getELResolver().
            getValue(context.getELContext(), null, this.authenticationMode.getModule() + "AuthenticationBean");
        if (authenticationBean == null) {
            return;
        }
        authenticationBean.preprocess(request, this.authenticationMode, this.authenticationMode.getModuleId(), this);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(final String captcha) {
        this.captcha = captcha;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public Configuration.AuthenticationMode getAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticationMode(final Configuration.AuthenticationMode authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public void populate() {
        logger.trace("populate");
    }

    /**
     * A reduced login that runs only doLogin(), with no captcha check, failure counting or login
     * logging. It returns the "/index.xhtml" outcome on success. On failure it adds the form error
     * messages and returns null.
     */
    public String loginInternal() throws IOException {
        logger.info("loginInternal");

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();

        Exception securityException;
        try {
            doLogin(request);
            return "/index.xhtml";
        } catch (Exception se) {
            securityException = se;
            logger.info("Failed login: " + securityException.getMessage());
        }

        processLoginFailure(context, securityException);
        return null;
    }

    public boolean isNeedCaptcha() {
        return sessionBean.isNeedCaptcha();
    }

    /**
     * Navigation outcome for the login button: "/index1.xhtml" after a successful login,
     * "/login.xhtml" to show the form again with its messages.
     */
    public String login() throws IOException {
        if (login(true, true)) {
            return "/index1.xhtml";
        } else {
            return "/login.xhtml";
        }
    }

    /**
     * Captured from the first request in init(). Of these, requestedQuery is what login() uses to
     * send the customer back to the original URL.
     */
    private String requestedPage;
    private String requestedQuery;
    private Map<String, String[]> requestedParams;

    /**
     * Full login flow. The captcha is checked first when the session requires one. The mode is
     * then normalised and the credentials verified, either through doLogin() in contract mode or
     * through the module's AuthenticationBean. On success the failure state is reset and the
     * caller is optionally redirected. The attempt is then logged, the conversation ends and true
     * is returned. Any exception leads to the failure branch at the end, which returns false. The
     * messages flag only controls whether form error messages are added; failures are always
     * logged and counted.
     */
    public boolean login(boolean redirect, boolean messages) throws IOException {
        logger.info("login");

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();

        Exception securityException;
        try {
            if (isNeedCaptcha()) {
                if (ru.seltevo.common.Utils.isBlankString(captcha)) {
                    Utils.addErrorMessage(context, "loginForm:captcha", "login.captchaEmpty", "Введите символы с картинки");
                    return false;
                }

                HttpSession session = request.getSession(true);
                // Compares case-insensitively with the value stored in the session. A missing
                // session value never matches, so the attempt fails. On success the attribute is
                // removed, so each captcha image can be answered once.
                String captchaValue = (String) session.getAttribute("login.captcha.value");

                if (!captcha.equalsIgnoreCase(captchaValue)) {
                    captcha = "";
                    Utils.addErrorMessage(context, "loginForm:captcha", "login.captchaNotValid", "Введите символы с картинки");
                    return false;
                }

                session.removeAttribute("login.captcha.value");
            }

            captcha = "";

            // Guards against a mode posted from the form that is not one of the configured modes.
            if (!configuration.getAuthentication().getModes().contains(authenticationMode)) {
                authenticationMode = configuration.getAuthentication().getModes().get(0);
            }
            logger.info("authenticationMode.getMode() = " + authenticationMode.getMode());

            if ("contract".equals(authenticationMode.getMode())) {
                doLogin(request);
            } else {
                // For non-contract modes the module bean must exist; if it resolves to null, the
                // call below throws and the attempt is handled as a failure.
                AuthenticationBean authenticationBean = (AuthenticationBean) context.getELContext().getELResolver().
                    getValue(context.getELContext(), null, authenticationMode.getModule() + "AuthenticationBean");
                authenticationBean.login(request, authenticationMode, authenticationMode.getModuleId());
            }
            // Resets the per-address failure count and clears the session captcha requirement, so
            // the next visit shows no captcha.
            application.processLoginOk(application.getRemoteAddr(request), username);
            sessionBean.setNeedCaptcha(false);

            if (redirect) {
                String requestedQuery = this.requestedQuery;
                // Removes every cid=<digits> parameter from the saved query before redirecting.
                // For example, "a=1&cid=5&b=2" becomes "a=1&b=2", "a=1&cid=5" becomes "a=1", and
                // "cid=5" alone becomes empty, which redirects to plain index.xhtml.
                if (Utils.notBlankString(requestedQuery)) {
                    requestedQuery = requestedQuery
                        .replaceAll("\\bcid=\\d+&\\b", "")
                        .replaceAll("\\b&cid=\\d+\\b", "")
                        .replaceAll("\\bcid=\\d+\\b", "")
                        ;
                }
                // The redirect only marks the response. Execution continues below, so the logging
                // and conversation end still happen in this request.
                context.getExternalContext().redirect("index.xhtml" + (Utils.notBlankString(requestedQuery) ? "?" + requestedQuery : ""));
            }

            // Expects the contract in the session under "mybgbilling.contract"; doLogin() stores
            // it there in contract mode.
            Contract contract = (Contract) request.getSession().getAttribute("mybgbilling.contract");
            // Every value the async task needs is copied into locals first. The task runs on
            // another thread, where FacesContext.getCurrentInstance() is thread-bound and the
            // bean's fields may change.
            ContractLoginService contractLoginService = this.contractLoginService;
            HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
            Integer contractId = contract.getId();
            String remoteAddress = application.getRemoteAddr(req);
            String sessionId = req.getSession().getId();
            String username = this.username;
            Async.of(() -> {
                try {
                    contractLoginService.contractLoginLogAdd(
                        contractId,
                        true,
                        remoteAddress,
                        sessionId,
                        username,
                        "c",
                        null
                    );
                } catch (Throwable ex) {
                    logger.error("error #1");
                    logger.error(ex.getMessage(), ex);
                }
            });

            try {
                String remoteAddr = application.getRemoteAddr(request);
                // Builds the event parameters from the first value of each request parameter,
                // skipping keys that start with "javax." and parameters without values. The fixed
                // keys added afterwards overwrite any request parameter with the same name.
                Map<String, String> params = request.getParameterMap().entrySet().stream()
                    .filter(a -> !a.getKey().startsWith("javax.") && a.getValue() != null && a.getValue().length > 0)
                    .collect(Collectors.toMap(a -> a.getKey(), a -> a.getValue()[0]));
                params.put("remoteAddr", remoteAddr);
                params.put("requestURI", request.getRequestURI());
                params.put("authenticationMode.mode", authenticationMode.getMode());
                params.put("authenticationMode.module", authenticationMode.getModule());
                params.put("authenticationMode.moduleId", String.valueOf(authenticationMode.getModuleId()));
                params.put("authenticationMode.parameterId", String.valueOf(authenticationMode.getParameterId()));
                params.put("authenticationMode.role", authenticationMode.getRole());
                // Failures while sending the event are logged and swallowed, so they never turn a
                // successful login into a failed one.
                contractLoginService.contractLoginEvent(contractId, new MapHolder(params));
            } catch (Throwable ex) {
                logger.error("error #2");
                logger.error(ex.getMessage(), ex);
            }

            // Ending the conversation discards this bean after the request, so the entered
            // password does not stay in conversation state.
            conversation.end();

            return true;
        } catch (Exception se) {
            logger.error("error #3");
            securityException = se;
            logger.info("Failed login: " + securityException.getMessage());
        }

        if (messages) {
            processLoginFailure(context, securityException);
        }
        // Failure handling always logs the attempt and bumps the counter for the remote address
        // and username. It then asks the application whether the next attempt must show a captcha,
        // and stores that answer in the session bean.
        logLoginFailure(context, securityException, request);

        application.processLoginFailure(application.getRemoteAddr(request), username);
        boolean needCaptcha = application.needCaptcha(application.getRemoteAddr(request), username);
        sessionBean.setNeedCaptcha(needCaptcha);

        return false;
    }

    /**
     * Verifies username and password against the billing contracts through a pooled
     * ContractService port. Success stores the Contract in the session. A wrong or null password
     * throws CredentialException, and no matching title throws AccountNotFoundException. These
     * exception types are what processLoginFailure() maps to the username or password field.
     */
    private void doLogin(final HttpServletRequest request) throws BGException, AccountNotFoundException, CredentialException {
        // проверка логина в BGBilling через WebService
        ContractService contractService = getWSConnection(request).pool.take();
        try {
            Holder<Page> pageHolder = new Holder<>();
            pageHolder.value = new Page(1, 1);
            // Square brackets in the username are escaped so they match literally inside the
            // anchored "^...$" pattern sent to contractList. For example, "A[1]" becomes the
            // pattern ^A\[1\]$.
            String regexUsername = username.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]");
            List<Contract> contractList = contractService.contractList("^" + regexUsername + "$", null, -1, 0, null, true, false, true, pageHolder);
            if (contractList != null) {
                for (Contract contract : contractList) {
                    // The service search is only a prefilter; the title must still equal the
                    // username ignoring case. The first such contract decides the outcome, whether
                    // the password matches or not.
                    if (username.equalsIgnoreCase(contract.getTitle())) {
                        logger.info("Contract found: id=" + contract.getId() + ", title=" + contract.getTitle());

                        // проверка пароля
                        if (password != null && MessageDigest.isEqual(contract.getPassword().getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
                            request.getSession().setAttribute("mybgbilling.contract", contract);
                        } else {
                            throw new CredentialException("Неверный пароль");
                        }

                        return;
                    }
                }
            }
        } finally {
            // The port is returned to the pool on every path, including the exceptions thrown
            // above. The field is the same object getWSConnection() returned, because that method
            // assigns it.
            connection.pool.recycle(contractService);
        }

        logger.info("Contract not found: " + username);
        throw new AccountNotFoundException("Договор не найден.");
    }

    /**
     * Cached per bean instance; getWSConnection() rebuilds it when the configuration file's
     * modification time changes.
     */
    private WSConnection connection;

    /**
     * Locates mybgbilling-conf.groovy, first under WEB-INF and then in the directory named by the
     * jboss.server.config.dir system property. It rebuilds the connection and its port pool only
     * when nothing is cached yet or the file's lastModified value differs from the cached one.
     */
    private WSConnection getWSConnection(final HttpServletRequest request) {
        String realPath = request.getServletContext().getRealPath("/WEB-INF/mybgbilling-conf.groovy");
        File configFile = realPath != null ? new File(realPath) : null;
        if (configFile == null || !configFile.exists()) {
            configFile = new File(System.getProperty("jboss.server.config.dir") + "/mybgbilling-conf.groovy");
        }

        long lm = configFile.lastModified();
        // A missing file reports lastModified 0, which equals the default lm. A bean whose
        // connection was built without a file therefore keeps it until the file appears.
        if (connection == null || connection.lm != lm) {
            connection = new WSConnection();

            logger.info("Load configuration file: " + configFile);
            try {
                GroovyBeanBuilder.addCommonStaticStars("ru.seltevo.mybgbilling.kernel.common.utils.CommonUtils");
                ConfigObject config = new GroovyBeanBuilder().load(new FileInputStream(configFile), "mybgbilling-conf.groovy");
                config = ((ConfigObject) config.getProperty("bgbilling"));
                // The "bgbilling" block of the script supplies url, user and password. Absent keys
                // keep the WSConnection defaults, and the my.bgbilling.* system properties, when
                // set, override both.
                connection.url = (String) config.getOrDefault("url", connection.url);
                connection.user = (String) config.getOrDefault("user", connection.user);
                connection.password = (String) config.getOrDefault("password", connection.password);

                connection.url = System.getProperty("my.bgbilling.url", connection.url);
                connection.user = System.getProperty("my.bgbilling.user", connection.user);
                connection.password = System.getProperty("my.bgbilling.password", connection.password);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                connection = new WSConnection();
            }

            connection.lm = lm;

            final WSClient wsClient = new WSClient(connection.url, connection.user, connection.password, true, true);
            // The pool creates ContractService ports lazily from one shared WSClient; 5 is passed
            // as the pool's size argument.
            connection.pool = new Pool<>(() -> wsClient.getPort(ContractService.class, 0), 5);
        }

        return connection;
    }

    /**
     * Holds the billing service address and credentials together with the port pool built from
     * them. lm is the modification time of the configuration file they were read from.
     */
    private static final class WSConnection {
        private long lm = 0L;
        private String url = "http://127.0.0.1:8080/bgbilling/executer";
        private String user = "admin";
        private String password = "admin";

        private Pool<ContractService> pool;
    }

    /**
     * Writes a failed-login log entry asynchronously. The contract id comes from a
     * MyFailedLoginException, either thrown directly or as the cause; otherwise it is 0. Nothing
     * is logged when e is null.
     */
    private void logLoginFailure(final FacesContext context, final Exception e, HttpServletRequest req) {
        if (e == null) {
            return;
        }

        int contractId = 0;

        logger.info(e.getMessage());
        if (e instanceof MyFailedLoginException) {
            MyFailedLoginException ex = (MyFailedLoginException) e;
            contractId = ex.getContractId();
        } else if (e.getCause() instanceof MyFailedLoginException) {
            MyFailedLoginException ex = (MyFailedLoginException) e.getCause();
            contractId = ex.getContractId();
        }

        ContractLoginService contractLoginService = this.contractLoginService;
        final int contractId0 = contractId;
        final String remoteAddress = application.getRemoteAddr(req);
        final String sessionId = req.getSession().getId();
        final String username = this.username;
        // Non-contract modes prefix the logged username with the mode in brackets, e.g. mode "ip"
        // and user "u1" give "[ip] u1". Contract mode or a null mode logs the bare username.
        final String mode = Optional.ofNullable(authenticationMode).map(a -> a.getMode()).filter(a -> !"contract".equals(a)).map(a -> "[" + a + "] ").orElse("");

        Async.of(() -> {
            try {
                contractLoginService.contractLoginLogAdd(
                    contractId0,
                    false,
                    remoteAddress,
                    sessionId,
                    mode + username,
                    "c",
                    null
                );
            } catch (Throwable ex) {
                logger.error(ex.getMessage(), ex);
            }
        });
    }

    /**
     * Translates a login exception into a JSF error message on the matching field.
     * Account-not-found goes to loginForm:username, credential errors go to loginForm:password,
     * and anything else becomes a global message. Each category is checked on the cause before the
     * exception itself.
     */
    private String processLoginFailure(final FacesContext context, Exception e) {
        if (e == null) {
            return null;
        }

        logger.info("org.jboss.security.exception: " + e.getLocalizedMessage());

        // A MyFailedLoginException is unwrapped once, so a wrapped AccountNotFoundException or
        // CredentialException is still classified by its own type.
        if (e instanceof MyFailedLoginException && e.getCause() instanceof Exception) {
            e = (Exception) e.getCause();
        }

        if (e.getCause() instanceof AccountNotFoundException) {
            Utils.addErrorMessage(context, "loginForm:username", "login.usernameNotFound", e.getCause().getLocalizedMessage());
            return e.getCause().getLocalizedMessage();
        } else if (e instanceof AccountNotFoundException) {
            Utils.addErrorMessage(context, "loginForm:username", "login.usernameNotFound", e.getLocalizedMessage());
            return e.getLocalizedMessage();
        } else if (e.getCause() instanceof CredentialException) {
            Utils.addErrorMessage(context, "loginForm:password", "login.passwordError", e.getCause().getLocalizedMessage());
            return e.getCause().getLocalizedMessage();
        } else if (e instanceof CredentialException) {
            Utils.addErrorMessage(context, "loginForm:password", "login.passwordError", e.getLocalizedMessage());
            return e.getLocalizedMessage();
        } else if (e.getCause() instanceof FailedLoginException) {
            Utils.addErrorMessage(context, null, "login.fail", e.getCause().getLocalizedMessage());
            return e.getCause().getLocalizedMessage();
        } else if (e instanceof FailedLoginException) {
            Utils.addErrorMessage(context, null, "login.fail", e.getLocalizedMessage());
            return e.getLocalizedMessage();
        } else {
            Utils.addErrorMessage(context, null, "login.fail", e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
    }

    /**
     * Same classification as processLoginFailure(), but it adds a single error message under the
     * client id "username" and does not unwrap MyFailedLoginException.
     */
    public String getLoginFailureMsg(Exception e) {
        String result = getLoginFailureMsg0(e);
        if (result != null) {
            FacesContext.getCurrentInstance().addMessage("username",
                new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message", result));
        }
        return result;
    }

    private String getLoginFailureMsg0(Exception e) {
        if (e == null) {
            return null;
        }

        if (e.getCause() instanceof AccountNotFoundException) {
            return e.getCause().getLocalizedMessage();
        } else if (e instanceof AccountNotFoundException) {
            return e.getLocalizedMessage();
        } else if (e.getCause() instanceof CredentialException) {
            return e.getCause().getLocalizedMessage();
        } else if (e instanceof CredentialException) {
            return e.getLocalizedMessage();
        } else if (e.getCause() instanceof FailedLoginException) {
            return e.getCause().getLocalizedMessage();
        } else if (e instanceof FailedLoginException) {
            return e.getLocalizedMessage();
        } else {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Entry check for the login page. An already signed-in customer is redirected to index.xhtml.
     * A valid authToken logs the contract in directly, and otherwise credentials passed as request
     * parameters are tried through requestLogin().
     */
    public void checkLoggedIn() throws IOException, BGException {
        logger.info("checkLoggedIn 1");

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();

        if (CommonUtils.isCustomer()) {
            context.getExternalContext().redirect("index.xhtml");
            return;
        }

        // Only whether the token is present is logged; its value is masked.
        logger.info("checkLoggedIn: authToken = " + (request.getParameter("authToken") == null ? null : "***"));

        String token = request.getParameter("authToken");
        if (ru.seltevo.common.Utils.notBlankString(token)) {
            int contractId = application.getContractIdByToken(token);
            // The token resolves to a contract id through the application bean. The contract's
            // stored title and password then go through the full login() without redirect, so
            // captcha and failure counting still apply. An id of 0 or below falls through to
            // requestLogin().
            if (contractId > 0) {
                MySessionBean wsClientBean = context.getApplication().evaluateExpressionGet(context, "#{mySessionBean}", MySessionBean.class);
                ContractService contractService = wsClientBean.getPort(ContractService.class, 0);
                Contract contract = contractService.contractGet(contractId);

                if (contract != null) {
                    setUsername(contract.getTitle());
                    setPassword(contract.getPassword());

                    if (login(false, true)) {
                        context.getExternalContext().redirect("index.xhtml");
                    }
                }
                return;
            }
        }

        requestLogin(request);
    }

    /**
     * Fills the login form from the username, password and authMode (or mode) request parameters,
     * and submits it when the mode is "ip" or both credentials are present. When all three
     * parameters are blank nothing happens and the page renders normally.
     */
    private void requestLogin(HttpServletRequest request) throws IOException {
        //кладем в поля формы данные пришедшие в запросе
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        String modeParam = request.getParameter("authMode");
        logger.info("requestLogin: username = " + username + "; password = " + (password == null ? null : "***") + "; modeParam = " + modeParam);

        if (modeParam == null) {
            modeParam = request.getParameter("mode");
        }
        String modeString = modeParam;
        logger.info("modeString = " + modeString);

        if (Utils.isBlankString(modeString) && Utils.isBlankString(username) && Utils.isBlankString(password)) {
            return;
        }

        // The mode parameter is tried first as a zero-based index, then as a mode name, then falls
        // back to the first mode. With three modes, "1" selects the second, "ip" (not numeric) is
        // matched by name, and "5" is out of range and, failing a name match, gives the first.
        int modeId = Utils.parseInt(modeString, -1);
        logger.info("modeId = " + modeId);
        Configuration.AuthenticationMode authenticationMode;
        if ((modeId >= 0) && (configuration.getAuthentication().getModes().size() > modeId)) {
            authenticationMode = configuration.getAuthentication().getModes().get(
                modeId);
        } else if (Utils.notBlankString(modeString)) {
            authenticationMode = configuration.getAuthentication().getModes().stream().
                filter(a -> modeString.equals(a.getMode())).findFirst().orElse(null);
        } else {
            authenticationMode = null;
        }
        if (authenticationMode == null) {
            authenticationMode = configuration.getAuthentication().getModes().get(0);
        }
        logger.info("authenticationMode = " + authenticationMode + "; authenticationMode.getMode() = " + authenticationMode.getMode());

        if ("ip".equals(authenticationMode.getMode()) || (Utils.notBlankString(username) && Utils.notBlankString(password))) {
            setAuthenticationMode(authenticationMode);
            if ("ip".equals(authenticationMode.getMode())) {
                preprocessAuthentication();
            }
            setUsername(username);
            setPassword(password);

            //Отправляем форму
            String page = login();
            logger.info("page = " + page);

            ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
            // login() returns "/index1.xhtml" or "/login.xhtml"; the leading slash is stripped to
            // form a relative redirect. Flash keeps the error messages across it. The redirect is
            // skipped when the response is already committed.
            if (page != null && !ec.isResponseCommitted()) {
                ec.getFlash().setKeepMessages(true);
                ec.redirect(page.substring(1));
            }
        }
    }

    /**
     * Delegates to the servlet container's logout. A ServletException is shown as a global message
     * and not rethrown.
     */
    public void logout() {
        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
        try {
            request.logout();
        } catch (ServletException e) {
            context.addMessage(null, new FacesMessage("Logout failed."));
        }
    }

    /**
     * Starts a password reset for the entered username and email. Both fields and a captcha are
     * required, checked in that order, and any failure returns to the login page with a field
     * message. Only after the captcha matches is the contract looked up and the reset requested
     * from the billing service.
     */
    public String passwordReset() throws BGException {
        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();

        if (ru.seltevo.common.Utils.isBlankString(username)) {
            Utils.addErrorMessage(context, "passwordResetForm:passwordResetUsername", "input.required");
            return "/login.xhtml";
        }

        if (ru.seltevo.common.Utils.isBlankString(email)) {
            Utils.addErrorMessage(context, "passwordResetForm:passwordResetEmail", "input.required");
            return "/login.xhtml";
        }

        if (ru.seltevo.common.Utils.isBlankString(captcha)) {
            Utils.addErrorMessage(context, "passwordResetForm:passwordResetCaptcha", "login.captchaEmpty", "Введите символы с картинки");
            return "/login.xhtml";
        }

        HttpSession session = request.getSession(true);
        // Uses its own session key, separate from the login captcha, and removes it after a match
        // so each image works once.
        String captchaValue = (String) session.getAttribute("passwordReset.captcha.value");

        if (!captcha.equalsIgnoreCase(captchaValue)) {
            captcha = "";
            Utils.addErrorMessage(context, "passwordResetForm:passwordResetCaptcha", "login.captchaNotValid", "Введите символы с картинки");
            return "/login.xhtml";
        }

        session.removeAttribute("passwordReset.captcha.value");

        captcha = "";

        MySessionBean wsClientBean = context.getApplication().evaluateExpressionGet(context, "#{mySessionBean}", MySessionBean.class);
        ContractService contractService = wsClientBean.getPort(ContractService.class, 0);
        Contract contract = findContract(contractService, username);

        // An unknown contract and the three known reset rejections all produce the same
        // "passwordReset.notValid" message on both fields. Any other BGException tag, or no tag at
        // all, is rethrown to the caller.
        if (contract == null) {
            Utils.addErrorMessage(context, "passwordResetForm:passwordResetUsername", "passwordReset.notValid");
            Utils.addErrorMessage(context, "passwordResetForm:passwordResetEmail", "passwordReset.notValid");
            return "/login.xhtml";
        }

        try {
            contractService.contractPasswordReset(contract.getId(), email);
        } catch (BGException ex) {
            if (ex.getTag() != null) {
                switch (ex.getTag()) {
                    case "passwordReset.email.notFound":
                    case "passwordReset.email.notValid":
                    case "passwordReset.webAuthModes.notValid":
                        Utils.addErrorMessage(context, "passwordResetForm:passwordResetUsername", "passwordReset.notValid");
                        Utils.addErrorMessage(context, "passwordResetForm:passwordResetEmail", "passwordReset.notValid");
                        return "/login.xhtml";
                    default:
                        throw ex;
                }
            }
            throw ex;
        }

        Utils.addInfoMessage(context, null, "passwordReset.ok");

        return "/login.xhtml";
    }

    /**
     * Caches the request's context path on first use for the rest of the conversation.
     */
    public String getAppContext() {
        if (appContext == null) {
            appContext = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getContextPath();
        }
        return appContext;
    }

    /**
     * Searches contracts with an anchored pattern built from the bean's username, on a page built
     * as new Page(1, 10). It returns the first contract whose title equals that username exactly,
     * case-sensitively, or null when none does.
     */
    private Contract findContract(ContractService contractService, String title) throws BGException {
        List<Contract> contractList = contractService.contractList("^" + username + "$", null, -1, 0, null, true, false, false, new Holder<>(new Page(1, 10)));
        if (contractList != null && contractList.size() > 0) {
            for (Contract contract : contractList) {
                if (username.equals(contract.getTitle())) {
                    logger.info("Contract found: " + contract);
                    return contract;
                }
            }
        }
        return null;
    }
}
