/*
 * Integration tests cover the streaming-service page reached from the site menu. They check the
 * service login shown for a contract, the subscription and offer tables with the label of each
 * connect button, subscribing, the two unsubscribe states and the outgoing link. Every test enters
 * through megogo, finds rows by their first cell with row, and finds each row's submit button with
 * button. A click returns the redrawn page, which is searched again. Subscribing and unsubscribing
 * change the contracts' state on the server, so these tests expect that state as the server
 * starts.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTable;
import org.htmlunit.html.HtmlTableRow;
import org.junit.jupiter.api.Test;

/** Megogo: the login, subscriptions and offers with their connect labels; subscribing and unsubscribing; the link to the service. */
class MegogoTest {

    static HtmlPage megogo(WebClient client, String title, String password) throws Exception {
        // Logs in and then clicks the menu link by its visible text, so renaming that menu entry
        // breaks every test here.
        return Site.login(client, title, password).getAnchorByText("Megogo").click();
    }

    /** The row of the table whose first cell is the title. */
    static HtmlTableRow row(HtmlPage page, String table, String title) {
        // Compares the normalized text of cell 0 exactly. A missing title throws an AssertionError
        // that carries the table's text, so a failure shows which rows there were.
        return page.<HtmlTable>getHtmlElementById(table).getRows().stream().filter(r -> r.getCell(0).asNormalizedText().equals(title))
                .findFirst().orElseThrow(() -> new AssertionError(title + " not in " + page.getHtmlElementById(table).asNormalizedText()));
    }

    static HtmlInput button(HtmlTableRow row) {
        // Relative XPath from the row: the first submit input in it, or null if the row has none.
        return row.getFirstByXPath(".//input[@type='submit']");
    }

    @Test
    void loginSubscriptionsAndConnectLabels() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = megogo(client, "1001", "alpha1");
            assertEquals("Логин Megogo: megogo1001", page.getHtmlElementById("megogoLogin").asNormalizedText());
            assertTrue(row(page, "contractSubscriptions", "Megogo Оптимальный").asNormalizedText().contains("Подключена"));
            // The offer's button label depends on the contract. Here the account already has a
            // subscription, while contract 1002 below sees a free trial for the same offer.
            assertEquals("Перейти", button(row(page, "offers", "Megogo Максимальный")).getValue());
            assertEquals("Попробовать за 1 ₽", button(row(page, "offers", "Megogo Спорт")).getValue());
        }
    }

    @Test
    void firstSubscription() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = megogo(client, "1002", "beta2");
            assertEquals("Логин Megogo: не создан", page.getHtmlElementById("megogoLogin").asNormalizedText());
            assertEquals("Попробовать бесплатно", button(row(page, "offers", "Megogo Максимальный")).getValue());
            // The first subscription of a contract that has no service login creates the login,
            // named after the title as for 1001.
            page = button(row(page, "offers", "Megogo Оптимальный")).click();
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Ваша подписка успешно активирована"));
            assertTrue(row(page, "contractSubscriptions", "Megogo Оптимальный").asNormalizedText().contains("Подключена"));
            assertEquals("Логин Megogo: megogo1002", page.getHtmlElementById("megogoLogin").asNormalizedText());
        }
    }

    @Test
    void unsubscribe() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = megogo(client, "1001", "alpha1");
            // The same button asks to unsubscribe and, on a row already pending, cancels that
            // request. The row is looked up again because the old row belongs to the previous
            // page.
            page = button(row(page, "contractSubscriptions", "Megogo Детям")).click();
            HtmlTableRow row = row(page, "contractSubscriptions", "Megogo Детям");
            assertTrue(row.asNormalizedText().contains("Отключается"), row.asNormalizedText());
            assertEquals("Отменить отключение", button(row).getValue());
        }
    }

    @Test
    void pendingUnsubscriptionCancelled() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = megogo(client, "1001", "alpha1");
            // This row starts pending, so the click cancels the unsubscription and the row returns
            // to connected.
            page = button(row(page, "contractSubscriptions", "Megogo Кино")).click();
            HtmlTableRow row = row(page, "contractSubscriptions", "Megogo Кино");
            assertTrue(row.asNormalizedText().contains("Подключена"), row.asNormalizedText());
            assertEquals("Отключить", button(row).getValue());
        }
    }

    @Test
    void linkToTheService() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = megogo(client, "1001", "alpha1");
            assertEquals("https://megogo.example/auth?login=megogo1001", page.getAnchorByText("Перейти на Megogo для просмотра").getHrefAttribute());
        }
    }
}
