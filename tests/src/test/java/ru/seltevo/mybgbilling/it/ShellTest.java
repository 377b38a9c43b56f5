/*
 * Checks the customer shell. Menu links move between the parameters and news pages, and the
 * language switch changes the page texts both before and after login.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** The menu built by the menu script, and the language switch. */
class ShellTest {

    @Test
    void menuMovesBetweenPages() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1");
            page = page.getAnchorByText("Параметры").click();
            assertTrue(page.getHtmlElementById("parameters").asNormalizedText().contains("г. Уфа, ул. Ленина, д. 1, кв. 5"), page.asNormalizedText());
            page = page.getAnchorByText("Новости").click();
            assertTrue(page.asNormalizedText().contains("Плановые работы"));
        }
    }

    @Test
    void languageSwitchChangesTheTexts() throws Exception {
        try (WebClient client = Site.browser()) {
            // No login yet, and the title is Russian because Site.browser asks for Russian pages.
            HtmlPage page = (HtmlPage) client.getPage(Site.URL);
            assertEquals("Вход в личный кабинет", page.getTitleText());
            page = page.getHtmlElementById("languageForm:en").click();
            assertEquals("Sign in to your account", page.getTitleText());
            // This overload submits the English login form already open, so the chosen language
            // carries over into the account.
            page = Site.login(page, "1002", "beta2");
            assertTrue(page.getHtmlElementById("navbar-top-links-form:logout").asNormalizedText().contains("Sign out"));
            // Switching back uses the language form in the top bar of the logged-in pages.
            page = page.getHtmlElementById("navbar-top-links-form:ru").click();
            assertTrue(page.getHtmlElementById("navbar-top-links-form:logout").asNormalizedText().contains("Выход"));
        }
    }
}
