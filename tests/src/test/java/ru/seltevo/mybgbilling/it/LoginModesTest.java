/*
 * Integration tests drive the running site through an HtmlUnit browser and check each non-default
 * way of logging in by the contract title or by the message on the resulting page. Each scenario
 * uses a fresh client, so no session carries over between them. Most scenarios go through
 * loginPage, which selects the mode and takes the page the selection produces, and then hand that
 * page to Site.login. The rest put the login parameters in the URL themselves. The one-time code
 * check spends the code on the server, so that test expects the code to be unused when it starts.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;

/**
 * The other ways in, each chosen on the login page by its place in the modes of mybgbilling-conf.groovy: contract
 * parameters (1 text, 2 phone, 3 e-mail), Inet login (4) and address (5); the one-time password, credentials in the
 * URL, the password reset and deep links.
 */
class LoginModesTest {

    /** The login page of a new session with the mode chosen (the choice submits the form). */
    private static HtmlPage loginPage(WebClient client, int mode) throws Exception {
        HtmlPage page = client.getPage(Site.URL + "login.xhtml");
        HtmlSelect select = page.getHtmlElementById("loginForm:mode");
        // Selecting with true fires the select's change handling and returns the page it yields,
        // which is the form redrawn for that mode. The option value is the mode's number, so an
        // unknown mode fails in getOptionByValue.
        return select.setSelectedAttribute(select.getOptionByValue(String.valueOf(mode)), true);
    }

    /** Logs in with the mode in a new session and gives the text of the element id of the page it leads to. */
    private static String login(int mode, String username, String password, String id) throws Exception {
        // The client is closed when the try ends, so each call is a separate session and one
        // attempt cannot affect the next.
        try (WebClient client = Site.browser()) {
            return text(Site.login(loginPage(client, mode), username, password), id);
        }
    }

    private static String text(HtmlPage page, String id) {
        // Falls back to the whole page text when the element is absent, so a failed assertion
        // shows what the page said instead of ending in a null pointer error.
        return page.getElementById(id) != null ? page.getElementById(id).asNormalizedText() : page.asNormalizedText();
    }

    @Test
    void contractParameterModes() throws Exception {
        assertEquals("1001", login(1, "Ivanov", "alpha1", "contract-title"));
        assertEquals("1001", login(2, "8 (917) 000-11-22", "alpha1", "contract-title"), "8 is taken for 7");
        assertEquals("1001", login(3, "ivanov@example.org", "alpha1", "contract-title"));
        // The text parameter finds a contract whose password differs, so the password message
        // shows and not the contract-not-found one.
        assertEquals("Неверный пароль", login(1, "romashka", "alpha1", "loginForm:passwordMessage"));
        assertEquals("Договор не найден", login(3, "office@romashka.example", "beta2", "loginForm:usernameMessage"),
                "the e-mail mode's filter refuses contract 1002");
    }

    @Test
    void inetLoginAndPassword() throws Exception {
        assertEquals("1001", login(4, "ivanov-net", "net1", "contract-title"));
        // The same login with a different password is refused at the password, which shows that
        // the login itself was found.
        assertEquals("Неверный пароль", login(4, "ivanov-net", "net2", "loginForm:passwordMessage"));
    }

    @Test
    void addressWithALiveInetSessionLogsIn() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = loginPage(client, 5);
            assertEquals("1001", page.<HtmlInput>getHtmlElementById("loginForm:username").getValue(), "the contract of 127.0.0.1 is found");
            // No password is typed: the address alone identifies the contract, and the button is
            // clicked with the prefilled field.
            page = page.getHtmlElementById("loginForm:login").click();
            assertEquals("1001", text(page, "contract-title"));
        }
    }

    @Test
    void oneTimePasswordOpensThePasswordPageOnce() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = client.getPage(Site.URL + "login.xhtml?passwordOnce=once-7Kq2");
            assertEquals("1001", text(page, "contract-title"));
            assertNotNull(page.getElementById("passwordForm:newPassword"));
            assertNull(page.getElementById("passwordForm:oldPassword"), "the old password is not asked");
        }
        // A second, separate session with the same code. The first block already spent the code,
        // so the order of the two blocks matters.
        try (WebClient client = Site.browser()) {
            HtmlPage page = client.getPage(Site.URL + "login.xhtml?passwordOnce=once-7Kq2");
            assertNull(page.getElementById("contract-title"), "a used code is refused");
        }
    }

    @Test
    void credentialsInTheUrl() throws Exception {
        try (WebClient client = Site.browser()) {
            // Credentials and a numeric mode given as query parameters log in on the first
            // request, with no form submitted.
            HtmlPage page = client.getPage(Site.URL + "login.xhtml?username=ivanov&password=alpha1&authMode=1");
            assertEquals("1001", text(page, "contract-title"));
        }
        try (WebClient client = Site.browser()) {
            // The mode may also be given by name here. The address mode needs no credentials, and
            // the page parameter chooses which page opens after login.
            HtmlPage page = client.getPage(Site.URL + "login.xhtml?mode=ip&page=kernel/balance");
            assertEquals("1001", text(page, "contract-title"));
            assertNotNull(page.getElementById("balanceForm:month"), "the page asked for in the URL");
        }
        try (WebClient client = Site.browser()) {
            // A wrong password from the URL leaves the login form shown, with the same message a
            // submitted form gets.
            HtmlPage page = client.getPage(Site.URL + "login.xhtml?username=ivanov-net&password=wrong&mode=login");
            assertNull(page.getElementById("contract-title"));
            assertNotNull(page.getElementById("loginForm:username"));
            assertEquals("Неверный пароль", text(page, "loginForm:passwordMessage"));
        }
    }

    @Test
    void passwordResetChecksFieldsAndCaptcha() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = client.getPage(Site.URL + "login.xhtml");
            // Only the title is filled, so the empty e-mail field gets its required-field message.
            page.<HtmlInput>getHtmlElementById("passwordResetForm:passwordResetUsername").setValue("1001");
            page = page.getHtmlElementById("passwordResetForm:passwordReset").click();
            assertEquals("Заполните поле", text(page, "passwordResetForm:passwordResetEmailMessage"));

            // The picture is requested in the same session, as a browser showing the form would,
            // before the wrong characters are sent. The response itself is not read.
            client.loadWebResponse(new WebRequest(new URL(Site.URL + "captcha?type=passwordReset")));
            page.<HtmlInput>getHtmlElementById("passwordResetForm:passwordResetEmail").setValue("ivanov@example.org");
            page.<HtmlInput>getHtmlElementById("passwordResetForm:passwordResetCaptcha").setValue("wrong");
            page = page.getHtmlElementById("passwordResetForm:passwordReset").click();
            assertEquals("Символы с картинки введены неверно", text(page, "passwordResetForm:passwordResetCaptchaMessage"));
        }
    }

    @Test
    void deepLinkOpensAMenuPageAlsoAfterLoggingIn() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = client.getPage(Site.URL + "index.xhtml?page=kernel/parameters");
            // The page asked for before logging in is the one that opens after Site.login, not the
            // default page.
            page = Site.login(page, "1001", "alpha1");
            assertTrue(text(page, "parameters").contains("г. Уфа"));
            // Another menu page replaces it, which shows the parameter chooses the page on each
            // request and not only at login.
            page = client.getPage(Site.URL + "index.xhtml?page=kernel/news");
            assertNull(page.getElementById("parameters"));
            page = client.getPage(Site.URL + "index.xhtml?page=kernel/balanceDistribute");
            assertNull(page.getElementById("distributeForm"), "a page the menu lacks is not opened");
        }
    }
}
