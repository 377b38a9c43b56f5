/*
 * Login-module shaped class whose hooks mostly do nothing on their own. initialize ignores its
 * arguments, login and validatePassword return true, and getUsersPassword returns null.
 * createIdentity logs the user name, strips a leading "[unauthCustomer]" marker and then ends with
 * FailedLoginException.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import jakarta.xml.ws.Holder;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.model.Page;

public class WildflyLoginModule {

    private static final Logger logger = LogManager.getLogger();

    public WildflyLoginModule(){
        logger.info("MyRealm LoginModule - Construction");
    }

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
    }

    /**
     * Never returns normally, since every path reaches the throw. The prefix check only changes
     * the local copy of the name, so the second log line shows the stripped form:
     * "[unauthCustomer]42" is logged as "42".
     */
    protected Principal createIdentity(String username) throws Exception {
        logger.log(Level.INFO, String.format("WildflyLoginModule: authenticating user '%s'", username));

        Holder<Page> pageHolder = new Holder();
        pageHolder.value = new Page(1, 1);

        boolean unauth = false;

        if (username.startsWith("[unauthCustomer]")) {
            unauth = true;
            username = username.substring("[unauthCustomer]".length());
        }

        logger.info("Contract not found: " + username);
        throw new FailedLoginException("Договор не найден.");
    }

    protected String getUsersPassword() throws LoginException {
        return null;
    }

    protected boolean validatePassword(String inputPassword, String expectedPassword) {
        return true;
    }

    public boolean login() throws LoginException {
        return true;
    }
}
