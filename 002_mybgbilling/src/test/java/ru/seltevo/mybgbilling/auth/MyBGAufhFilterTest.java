/*
 * Runs MyBGAufhFilter.doFilter on requests stubbed with java.lang.reflect.Proxy and checks where
 * each one went. The result is a comma-joined record of events: the request either went on down
 * the chain or was dispatched to /login.xhtml. The stubs append to one shared events list in call
 * order, so each test clears it between cases.
 */
package ru.seltevo.mybgbilling.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.servlet.FilterChain;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

/** Which requests the filter lets through and which it answers with the login form. */
class MyBGAufhFilterTest {

    /**
     * Filled by the dispatcher stub, the request stub and the chain; it lasts across filter calls,
     * hence events.clear() between them.
     */
    private final List<String> events = new ArrayList<>();

    private HttpServletRequest request(String path, Contract contract, Map<String, String> parameters) {
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class},
                (proxy, method, args) -> "getAttribute".equals(method.getName()) && "mybgbilling.contract".equals(args[0]) ? contract : null);
        RequestDispatcher dispatcher = (RequestDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RequestDispatcher.class},
                (proxy, method, args) -> events.add(method.getName()));
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                // The servlet path is the URI without the /mybgbilling context, e.g.
                // /mybgbilling/login.xhtml gives /login.xhtml.
                case "getServletPath": return path.substring("/mybgbilling".length());
                case "getRequestURI": return path;
                case "getSession": return session;
                case "getParameter": return parameters.get(args[0]);
                case "getRequestDispatcher": events.add("dispatch " + args[0]); return dispatcher;
                // Any other method returns null; one with a primitive return type would throw,
                // since null can't be unboxed.
                default: return null;
            }
        });
    }

    private String filter(HttpServletRequest request) throws Exception {
        FilterChain chain = (req, resp) -> events.add("chain");
        // The response is null, so the filter passes these cases without ever using a response.
        new MyBGAufhFilter().doFilter(request, null, chain);
        return String.join(", ", events);
    }

    @Test
    void pageWithoutContractIsAnsweredWithTheLoginForm() throws Exception {
        // The filter looks up the dispatcher for /login.xhtml and forwards, and the chain never
        // runs.
        assertEquals("dispatch /login.xhtml, forward", filter(request("/mybgbilling/index.xhtml", null, Map.of())));
        events.clear();
        // the parameter of a login form posted to another page lets nothing through
        assertEquals("dispatch /login.xhtml, forward", filter(request("/mybgbilling/index.xhtml", null, Map.of("loginForm", "loginForm"))));
    }

    @Test
    void contractLoginPageAndResourcesPass() throws Exception {
        assertEquals("chain", filter(request("/mybgbilling/index.xhtml", new Contract(), Map.of())));
        events.clear();
        assertEquals("chain", filter(request("/mybgbilling/login.xhtml", null, Map.of())));
        events.clear();
        // A faces resource path passes without a contract.
        assertEquals("chain", filter(request("/mybgbilling/jakarta.faces.resource/faces.js.xhtml", null, Map.of())));
    }
}
