/*
 * Loads the real site config script from src/main/webapp with the project's Groovy builder, so the
 * tests depend on the working directory being the module root. It then checks the login modes the
 * script defines through the converter that picks a mode, the closures each mode carries, and
 * MyApplicationBean.getRemoteAddr. The configuration is static and loaded once for all tests,
 * which only read it.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import groovy.util.ConfigObject;

import jakarta.servlet.http.HttpServletRequest;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.groovy.GroovyBeanBuilder;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.Configuration.AuthenticationMode;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.utils.AuthenticationModeConverter;

/** The login modes of the site's config: chosen by index, the phone rewrite, the filter, and the visitor's address. */
class LoginModesTest {

    private static final Configuration configuration = new Configuration();

    @BeforeAll
    static void load() throws Exception {
        GroovyBeanBuilder builder = new GroovyBeanBuilder();
        // The script sees the configuration under the name context.
        builder.setInitialVariable("context", configuration);
        // Blocks named authentication and authenticationMode are built as these classes.
        builder.setMappedClass("authentication", Configuration.Authentication.class);
        builder.setMappedClass("authenticationMode", AuthenticationMode.class);
        // The file path is resolved against the working directory.
        ConfigObject config = builder.load(new FileInputStream("src/main/webapp/WEB-INF/mybgbilling-conf.groovy"), "mybgbilling-conf.groovy");
        set(configuration, "authentication", config.get("authentication"));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private List<AuthenticationMode> modes() {
        return configuration.getAuthentication().getModes();
    }

    @Test
    void modeIsChosenByItsIndexAndAnythingElseGivesTheFirst() throws Exception {
        // The converter gets the loaded configuration by reflection, as injection would.
        AuthenticationModeConverter converter = new AuthenticationModeConverter();
        set(converter, "configuration", configuration);
        assertEquals("contract", modes().get(0).getMode());
        // A string index picks the mode at that position: 2 is the third mode.
        assertEquals("phoneParam", ((AuthenticationMode) converter.getAsObject(null, null, "2")).getMode());
        assertEquals("ip", ((AuthenticationMode) converter.getAsObject(null, null, "5")).getMode());
        // Index 9 is past the end and ip is not an index at all; both give the very first mode
        // object, as assertSame checks.
        assertSame(modes().get(0), converter.getAsObject(null, null, "9"));
        assertSame(modes().get(0), converter.getAsObject(null, null, "ip"));
        // The reverse call turns a mode into its position.
        assertEquals("4", converter.getAsString(null, null, modes().get(4)));
    }

    @Test
    void phoneModeTakesALeading8For7() {
        AuthenticationMode phone = modes().get(2);
        // 89170001122 becomes 79170001122; a number already starting with 7 and a 10-digit number
        // are returned unchanged.
        assertEquals("79170001122", phone.getUsername().call("89170001122"));
        assertEquals("79170001122", phone.getUsername().call("79170001122"));
        assertEquals("9170001122", phone.getUsername().call("9170001122"));
    }

    @Test
    void emailModeFilterRefusesTheCompany() {
        Contract contract = new Contract();
        contract.setTitle("1002");
        // The e-mail mode's filter refuses the contract titled 1002 and accepts 1001.
        assertEquals(false, modes().get(3).getFilter().call(contract));
        contract.setTitle("1001");
        assertEquals(true, modes().get(3).getFilter().call(contract));
    }

    @Test
    void addressComesFromTheConfiguredHeaderWhenItIsSent() throws Exception {
        Map<String, String> headers = Map.of("X-Real-IP", "127.0.0.5");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> "getRemoteAddr".equals(method.getName()) ? "127.0.0.1" : headers.get(args[0]));
        Configuration headerConfiguration = new Configuration();
        MyApplicationBean application = new MyApplicationBean();
        set(application, "configuration", headerConfiguration);
        // A fresh Configuration names no header, so the socket address is used.
        assertEquals("127.0.0.1", application.getRemoteAddr(request), "no header configured");
        set(headerConfiguration, "hostHttpRequestHeader", "X-Real-IP");
        assertEquals("127.0.0.5", application.getRemoteAddr(request));
        set(headerConfiguration, "hostHttpRequestHeader", "X-Forwarded-For");
        // The configured header is absent from the request, so the socket address is used again.
        assertEquals("127.0.0.1", application.getRemoteAddr(request), "header not sent");
    }
}
