/*
 * Runs LoginBean.passwordReset inside a hand-built Faces context whose request, session and
 * services are dynamic proxies. One events list records both the mails the contract service sends
 * and the messages added to the context. The Context installs itself as the current FacesContext
 * when the test instance is built and is released after each test. Its evaluateExpressionGet hands
 * LoginBean the session bean, whose getPort returns the contract service proxy, and reset joins
 * the events so each test compares one string.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.faces.application.Application;
import jakarta.faces.application.ApplicationWrapper;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.ExternalContextWrapper;
import jakarta.faces.context.FacesContext;
import jakarta.faces.context.FacesContextWrapper;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.mybgbilling.kernel.common.MySessionBean;

/** The password reset once the captcha is right: unknown contract, wrong e-mail, and the mail sent. */
class PasswordResetTest {

    /**
     * Mails and messages in the order they happen, joined by reset.
     */
    private final List<String> events = new ArrayList<>();

    /** A contract 1001 (id 1) whose e-mail is ivanov@example.org; the server refuses any other address. */
    private final ContractService contractService = (ContractService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ContractService.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "contractList":
                        Contract contract = new Contract();
                        contract.setId(1);
                        contract.setTitle("1001");
                        // The title is asked for as a regular expression; only the exact pattern
                        // ^1001$ finds the contract, so 9999 finds none.
                        return "^1001$".equals(args[0]) ? List.of(contract) : List.of();
                    case "contractPasswordReset":
                        if (!"ivanov@example.org".equals(args[1])) {
                            // Any other e-mail fails the way the server would, with an error and
                            // its message key.
                            throw new BGException("E-mail not found", "passwordReset.email.notFound");
                        }
                        // Logs the e-mail and the contract id, not the title.
                        events.add("mail to " + args[1] + " for " + args[0]);
                        return null;
                    default:
                        // Any other service call fails the test.
                        throw new UnsupportedOperationException(method.getName());
                }
            });

    /**
     * The session holds the captcha Xk7p. The bean is given xK7P, which differs only in letter
     * case, and the reset still goes ahead.
     */
    private final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class},
            (proxy, method, args) -> "getAttribute".equals(method.getName()) && "passwordReset.captcha.value".equals(args[0]) ? "Xk7p" : null);

    /**
     * getSession returns the session above; every other request call gives null.
     */
    private final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> "getSession".equals(method.getName()) ? session : null);

    private final MySessionBean sessionBean = new MySessionBean() {
        @Override
        public <T> T getPort(Class<T> iface, int moduleId) {
            // Every port, whatever the module, is the contract service proxy.
            return iface.cast(contractService);
        }
    };

    /** The current Faces context of the test: the request above, the Russian messages, and the messages added. */
    private final class Context extends FacesContextWrapper {

        Context() {
            super(null);
            // Makes FacesContext.getCurrentInstance return this context while the test runs.
            setCurrentInstance(this);
        }

        @Override
        public ExternalContext getExternalContext() {
            return new ExternalContextWrapper(null) {
                @Override
                public Object getRequest() {
                    return request;
                }
            };
        }

        @Override
        public Application getApplication() {
            return new ApplicationWrapper(null) {
                @Override
                public ResourceBundle getResourceBundle(FacesContext context, String name) {
                    // The project's Locale bundle for the root locale, which gives the Russian
                    // texts the tests expect.
                    return ResourceBundle.getBundle("Locale", Locale.ROOT);
                }

                @Override
                @SuppressWarnings("unchecked")
                public <T> T evaluateExpressionGet(FacesContext context, String expression, Class<? extends T> expectedType) {
                    // Every expression resolves to the session bean, whatever its text.
                    return (T) sessionBean;
                }
            };
        }

        @Override
        public void addMessage(String clientId, FacesMessage message) {
            // Kept as client id and detail; a message with no client id shows as null.
            events.add(clientId + ": " + message.getDetail());
        }

        void clearCurrentInstance() {
            setCurrentInstance(null);
        }
    }

    /**
     * Created with each test instance, so the context is current before any test body runs.
     */
    private final Context context = new Context();

    /**
     * Cleared after each test so that the current instance does not carry into the next one.
     */
    @AfterEach
    void release() {
        context.clearCurrentInstance();
    }

    /**
     * A fresh LoginBean on each call, with the captcha always given.
     */
    private String reset(String username, String email) throws Exception {
        LoginBean loginBean = new LoginBean();
        loginBean.setUsername(username);
        loginBean.setEmail(email);
        loginBean.setCaptcha("xK7P");
        // The login page comes back whether the reset is refused or done.
        assertEquals("/login.xhtml", loginBean.passwordReset());
        return String.join("; ", events);
    }

    @Test
    void unknownContractAndWrongEmailAreRefusedAlike() throws Exception {
        // Both fields get the same text, so the answer does not tell which of the two was wrong.
        String refused = "passwordResetForm:passwordResetUsername: Договор или e-mail указаны неверно; "
                + "passwordResetForm:passwordResetEmail: Договор или e-mail указаны неверно";
        assertEquals(refused, reset("9999", "ivanov@example.org"));
        // Events are cleared between the two resets so that each is compared alone.
        events.clear();
        assertEquals(refused, reset("1001", "petrov@example.org"));
    }

    @Test
    void rightContractAndEmailGetTheMail() throws Exception {
        // The mail goes out for contract id 1, and the success message is added with no client id.
        assertEquals("mail to ivanov@example.org for 1; null: Новый пароль отправлен на e-mail", reset("1001", "ivanov@example.org"));
    }
}
