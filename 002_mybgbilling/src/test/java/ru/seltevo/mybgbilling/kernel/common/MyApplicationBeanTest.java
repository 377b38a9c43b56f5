/*
 * Drives the login-failure counters and single-use tokens of the application bean without a
 * container. init fills the bean's configuration by reflection and runs the bean's own init
 * method, then each test calls the bean's public methods in order. needCaptcha is asked with
 * another address or with a null title, so that only one counter, by title or by address, decides
 * the answer.
 */
package ru.seltevo.mybgbilling.kernel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import groovy.util.ConfigObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The login failure counters that turn the captcha on, and the single-use login tokens. */
class MyApplicationBeanTest {

    private final MyApplicationBean application = new MyApplicationBean();

    @BeforeEach
    void init() throws Exception {
        // An empty ConfigObject and a default Authentication, so the bean runs on defaults. The
        // fields are set by reflection because nothing injects them here.
        Configuration configuration = new Configuration();
        set(configuration, "configObject", new ConfigObject());
        set(configuration, "authentication", new Configuration.Authentication());
        set(application, "configuration", configuration);
        // The bean's declared init is called by reflection, as a container would after injection,
        // and only once the configuration field is set.
        Method init = MyApplicationBean.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(application);
    }

    /**
     * Writes a field declared on the target's own class only; a field of a superclass gives
     * NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    void captchaAfterFiveFailuresOfOneTitleUntilALoginSucceeds() {
        // Four failures of title 1001 stay below the threshold; the fifth, below, turns the
        // captcha on.
        for (int i = 0; i < 4; i++) {
            application.processLoginFailure("198.51.100.7", "1001");
        }
        // Asked from another address, so only the per-title count can answer true.
        assertFalse(application.needCaptcha("198.51.100.8", "1001"));
        application.processLoginFailure("198.51.100.7", "1001");
        assertTrue(application.needCaptcha("198.51.100.8", "1001"));
        assertFalse(application.needCaptcha("198.51.100.8", "1002"), "other titles are not affected");
        // A success of the title turns its captcha off again.
        application.processLoginOk("198.51.100.7", "1001");
        assertFalse(application.needCaptcha("198.51.100.8", "1001"));
    }

    @Test
    void captchaAfterTwentyFailuresFromOneAddressButNeverForLocalhost() {
        // Each failure uses a new title, so no title reaches five and only the address counts
        // grow, to 19 for each of the two addresses.
        for (int i = 0; i < 19; i++) {
            application.processLoginFailure("198.51.100.9", "title" + i);
            application.processLoginFailure("127.0.0.1", "local" + i);
        }
        // A null title leaves the address count alone to decide.
        assertFalse(application.needCaptcha("198.51.100.9", null));
        application.processLoginFailure("198.51.100.9", "title19");
        assertTrue(application.needCaptcha("198.51.100.9", null));
        application.processLoginOk("198.51.100.9", "title19");
        assertFalse(application.needCaptcha("198.51.100.9", null), "a success takes one failure off the address");
        application.processLoginFailure("127.0.0.1", "local19");
        assertFalse(application.needCaptcha("127.0.0.1", null));
    }

    @Test
    void aTokenLeadsToItsContractOnce() {
        String token = application.generateToken(17);
        // Tokens are 64 letters and digits.
        assertTrue(token.matches("[0-9A-Za-z]{64}"), token);
        assertEquals(17, application.getContractIdByToken(token));
        // The second lookup gives 0, the answer for no contract: a token is spent on its first
        // use, and an unknown token gives the same 0.
        assertEquals(0, application.getContractIdByToken(token));
        assertEquals(0, application.getContractIdByToken("unknown"));
    }
}
