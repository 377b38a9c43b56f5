/*
 * Integration tests cover the notification list of contract 1001, each opening it through the menu
 * in a fresh client. The unread count on the page is checked against the rows marked unread and
 * against the menu badge. Marking read and deleting act on rows found by their title cell.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** The notification plugin: the list with its unread count on the menu, marking read, deleting. */
class NotificationTest {

    static HtmlPage notifications(WebClient client) throws Exception {
        return Site.menu(client, "1001", "alpha1", "Уведомления");
    }

    static DomElement row(HtmlPage page, String title) {
        // Matches a table row holding a cell whose text is exactly the title. It returns null if
        // there is none, so the callers then fail with a null pointer error.
        return page.getFirstByXPath("//table[@id='notificationList']//tr[td[text()='" + title + "']]");
    }

    @Test
    void listWithTheUnreadCountOnTheMenu() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = notifications(client);
            assertTrue(page.getHtmlElementById("notificationList").asNormalizedText().contains("Выставлен счёт за текущий месяц."));
            String unread = page.getHtmlElementById("unreadCount").asNormalizedText();
            // The shown count must equal the number of rows with class unread, whatever that
            // number is.
            assertEquals(page.getByXPath("//tr[@class='unread']").size(), Integer.parseInt(unread));
            assertEquals(unread, Site.badge(client, page, "Уведомления"));
        }
    }

    @Test
    void markOneRead() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = notifications(client);
            int unread = Integer.parseInt(page.getHtmlElementById("unreadCount").asNormalizedText());
            // The first link in the row marks it read. The row must be unread beforehand, since
            // the count has to drop by exactly one.
            page = row(page, "Плановые работы").getElementsByTagName("a").get(0).click();
            assertEquals("read", row(page, "Плановые работы").getAttribute("class"));
            assertEquals(String.valueOf(unread - 1), page.getHtmlElementById("unreadCount").asNormalizedText());
        }
    }

    @Test
    void deleteOne() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = notifications(client);
            page = ((DomElement) row(page, "Платёж зачислен").getFirstByXPath(".//a[text()='Удалить']")).click();
            assertFalse(page.getHtmlElementById("notificationList").asNormalizedText().contains("Платёж зачислен"));
        }
    }
}
