/*
 * Integration tests cover the default login by contract title and password, each in its own
 * HtmlUnit client. They check a successful login with its header, balance and news; the refusal
 * messages; a resubmitted stale form; and the captcha that appears after repeated failures.
 * Site.login is called either with the client or with the page already shown, so several attempts
 * can follow one another in one session.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Logging in with contract title and password, its refusals and the captcha, and logging out. */
class LoginTest {

    @Test
    void customerLogsInSeesHeaderAndNewsAndLogsOut() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1");
            assertEquals("Иванов Иван Иванович", page.getHtmlElementById("customer-title").asNormalizedText());
            assertEquals("1001", page.getHtmlElementById("contract-title").asNormalizedText());
            // 600 + 500 + 450 paid, 150 charged, 3 × 400 accounted
            assertTrue(page.getHtmlElementById("navbar-top-links-form:balance-dropdown").asNormalizedText().matches("Баланс: 200[.,]00 руб."), page.asNormalizedText());
            // The news checks use the whole page text, so they hold wherever on the page the items
            // are drawn.
            String text = page.asNormalizedText();
            assertTrue(text.contains("Плановые работы") && text.contains("Новый тариф для дома"), text);
            assertFalse(text.contains("Закрывающие документы"), "news of another label is hidden");

            page = page.getHtmlElementById("navbar-top-links-form:logout").click();
            assertNotNull(page.getElementById("loginForm:username"));
            // After logout, a later request for the start page still gets the login form, so the
            // session really ended.
            page = client.getPage(Site.URL + "index.xhtml");
            assertNotNull(page.getElementById("loginForm:username"), "a page asked for after logout gives the login form");
            // A framework resource fetched after logout: unlike index.xhtml, it is not answered
            // with the login form.
            WebResponse script = client.loadWebResponse(new WebRequest(new URL(Site.URL + "jakarta.faces.resource/faces.js.xhtml?ln=jakarta.faces")));
            assertTrue(script.getContentType().endsWith("javascript"), "faces resources still load");
        }
    }

    @Test
    void wrongPasswordUnknownTitleAndEmptyFieldsAreRefused() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1002", "wrong");
            assertEquals("Неверный пароль", page.getHtmlElementById("loginForm:passwordMessage").asNormalizedText());
            // Attempts continue on the returned page in the same session. An unknown title gives
            // the contract message, not the password one.
            page = Site.login(page, "9999", "beta2");
            assertEquals("Договор не найден", page.getHtmlElementById("loginForm:usernameMessage").asNormalizedText());
            // Empty fields are reported the same way as an unknown title, with no separate
            // required-field message.
            page = Site.login(page, "", "");
            assertEquals("Договор не найден", page.getHtmlElementById("loginForm:usernameMessage").asNormalizedText());
            assertNull(page.getElementById("customer-title"));
        }
    }

    @Test
    void formSentAgainAfterItsConversationEndedAsksToTryAgain() throws Exception {
        try (WebClient client = Site.browser()) {
            // logging in ends the form's conversation: the same form sent again (back, "Sign in") finds none
            HtmlPage form = client.getPage(Site.URL);
            Site.login(form, "1001", "alpha1");
            // form is the page from before login, so clicking its button resends the old form. The
            // server answers with status 200 and a message, not an error page.
            HtmlPage page = form.getHtmlElementById("loginForm:login").click();
            assertEquals(200, page.getWebResponse().getStatusCode());
            assertEquals("Форма устарела, попробуйте снова.", page.getHtmlElementById("loginForm:messages").asNormalizedText());
        }
    }

    @Test
    void captchaIsAskedAfterThreeFailuresAndMustBeTyped() throws Exception {
        try (WebClient client = Site.browser()) {
            // failures are counted per title for ten minutes, so each run takes a title of its own
            String title = "captcha-" + System.nanoTime();
            HtmlPage page = (HtmlPage) client.getPage(Site.URL);
            // Before each of the three wrong attempts the captcha field is absent, and after the
            // third it appears, so the third failure reaches the limit.
            for (int i = 0; i < 3; i++) {
                assertNull(page.getElementById("loginForm:captcha"));
                page = Site.login(page, title, "bad" + i);
            }
            assertNotNull(page.getElementById("loginForm:captcha"));
            WebResponse captcha = client.loadWebResponse(new WebRequest(new URL(Site.URL + "captcha?type=login")));
            // The first four bytes are the PNG signature, so the response really is an image and
            // not an HTML error page.
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, captcha.getContentAsStream().readNBytes(4));
            // a new picture each time: never from a cache
            assertEquals("image/png", captcha.getContentType());
            assertTrue(captcha.getResponseHeaderValue("Cache-Control").contains("no-store"));

            // With the field left empty the message asks for the characters; with wrong characters
            // it says they are wrong. Neither case logs in.
            page = Site.login(page, title, "bad");
            assertEquals("Введите символы с картинки", page.getHtmlElementById("loginForm:captchaMessage").asNormalizedText());
            page.<HtmlInput>getHtmlElementById("loginForm:captcha").setValue("wrong");
            page = Site.login(page, title, "bad");
            assertEquals("Символы с картинки введены неверно", page.getHtmlElementById("loginForm:captchaMessage").asNormalizedText());
            assertNull(page.getElementById("customer-title"));
        }
    }
}
