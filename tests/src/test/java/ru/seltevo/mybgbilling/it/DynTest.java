package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** The test copy of the site (/mybgbilling-dyn, see the tests pom) compiles a bean from WEB-INF/dyn at deploy. */
class DynTest {

    @Test
    void beanCompiledAtDeployShowsItsValue() throws Exception {
        try (WebClient client = Site.browser()) {
            String url = WildFly.BASE + "/mybgbilling-dyn/";
            // The test copy lives under its own path, so the client logs in there before opening
            // the page.
            Site.login((HtmlPage) client.getPage(url), "1001", "alpha1");
            // The page is opened by URL directly after login.
            HtmlPage page = client.getPage(url + "dyn.xhtml");
            assertEquals("dyn 1001", page.getHtmlElementById("dyn-value").asNormalizedText());
        }
    }
}
