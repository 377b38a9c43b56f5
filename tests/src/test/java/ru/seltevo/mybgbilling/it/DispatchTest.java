/*
 * Drives the dispatch pages of the running site through HtmlUnit and checks the HTML that comes
 * back after each button press. Each test opens its own WebClient in try-with-resources, and every
 * click returns a new page that replaces the old variable before the next lookup. The three static
 * helpers are chained in each test: dispatch reaches the page, row finds a table row by its text,
 * and click presses a button inside that row. Contract 1002 is used only where a subscription is
 * created; the other tests use contract 1001.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;

/** The dispatch plugin: contacts, subscriptions, subscribing and editing a subscription. */
class DispatchTest {

    /**
     * Passes the contract title and password to Site.menu together with the menu label "Рассылки";
     * every test here starts from the page it returns.
     */
    static HtmlPage dispatch(WebClient client, String title, String password) throws Exception {
        return Site.menu(client, title, password, "Рассылки");
    }

    static DomElement row(HtmlPage page, String table, String text) {
        return page.getFirstByXPath("//table[@id='" + table + "']//tr[td[contains(., '" + text + "')]]");
    }

    /**
     * Presses the first input in the row whose value attribute equals the button caption, such as
     * "Изменить" or "Удалить", and returns the page the click leads to. A row without that button
     * makes the cast-and-click fail with a NullPointerException.
     */
    static HtmlPage click(DomElement row, String value) throws Exception {
        return ((DomElement) row.getFirstByXPath(".//input[@value='" + value + "']")).click();
    }

    @Test
    void addChangeAndDeleteAContact() throws Exception {
        try (WebClient client = Site.browser()) {
            // Add has to be pressed first: the value field and the save button are looked up on
            // the page that this click returns.
            HtmlPage page = dispatch(client, "1001", "alpha1").getHtmlElementById("newContact:add").click();
            page.<HtmlInput>getHtmlElementById("newContact:value").setValue("news@example.org");
            page = page.getHtmlElementById("newContact:save").click();
            DomElement row = row(page, "contacts", "news@example.org");
            ((HtmlInput) row.getFirstByXPath(".//input[@type='text']")).setValue("news2@example.org");
            // The text field set just above sits in this same row, so pressing the row's change
            // button sends the new value.
            page = click(row, "Изменить");
            // The row is found again on the returned page by the new value. Its text starting with
            // "E-mail" shows the contact kept its type through the change.
            assertTrue(row(page, "contacts", "news2@example.org").asNormalizedText().startsWith("E-mail"), page.asNormalizedText());
            page = click(row(page, "contacts", "news2@example.org"), "Удалить");
            // The whole contacts table is checked here, because a deleted row leaves nothing for
            // row() to find.
            assertFalse(page.getHtmlElementById("contacts").asNormalizedText().contains("news2@example.org"));
        }
    }

    @Test
    void emptyContactIsRefused() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = dispatch(client, "1001", "alpha1").getHtmlElementById("newContact:add").click();
            page = page.getHtmlElementById("newContact:save").click();
            // The messages element is compared as a whole, so the refused save must produce this
            // one message and nothing else.
            assertEquals("Укажите значение", page.getHtmlElementById("messages").asNormalizedText());
        }
    }

    @Test
    void subscriptionsAndUnsubscribe() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = dispatch(client, "1001", "alpha1").getHtmlElementById("dispatchTabs:subscriptions").click();
            assertTrue(page.getHtmlElementById("subscriptionList").asNormalizedText().contains("Напоминание о балансе"));
            // Unsubscribing from one dispatch must drop only its row; the balance reminder checked
            // above belongs to the same list.
            page = click(row(page, "subscriptionList", "Новости компании"), "Отписаться");
            assertFalse(page.getHtmlElementById("subscriptionList").asNormalizedText().contains("Новости компании"));
        }
    }

    @Test
    void subscribeWithAContact() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = dispatch(client, "1002", "beta2").getHtmlElementById("dispatchTabs:subscriptions").click();
            // The tab page is kept so that its forms can be submitted again after the save ends
            // their conversation.
            HtmlPage before = page;
            page = page.getHtmlElementById("subscriptions:subscribe").click();
            // saved with "—": the form asks for a dispatch
            page = page.getHtmlElementById("subscribe:save").click();
            // Status 200 shows the refused save comes back as an ordinary page carrying a message,
            // not as an error response.
            assertEquals(200, page.getWebResponse().getStatusCode());
            assertEquals("Выберите рассылку", page.getHtmlElementById("messages").asNormalizedText());
            // The option is chosen on the current select, and the page returned after the change
            // replaces page, so the checkbox and comment are then looked up on that page.
            page = (HtmlPage) page.<HtmlSelect>getHtmlElementById("subscribe:dispatch").setSelectedAttribute(
                    page.<HtmlSelect>getHtmlElementById("subscribe:dispatch").getOptionByText("Новости компании"), true);
            ((HtmlCheckBoxInput) page.getFirstByXPath("//input[@name='subscribe:contacts']")).setChecked(true);
            page.<HtmlInput>getHtmlElementById("subscribe:comment").setValue("для офиса");
            page = page.getHtmlElementById("subscribe:save").click();
            // The contact checked above is expected to be listed in the new subscription's row.
            assertTrue(row(page, "subscriptionList", "Новости компании").asNormalizedText().contains("office@romashka.example"), page.asNormalizedText());

            // saving ended the conversation whose id the earlier page's forms carry: that page, sent again, asks to try again
            page = before.getHtmlElementById("subscriptions:subscribe").click();
            assertEquals("Форма устарела, попробуйте снова.", page.getHtmlElementById("messages").asNormalizedText());
        }
    }

    /** The subscription's contacts and days come into the form; a day added is kept with them. */
    @Test
    void editASubscription() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = dispatch(client, "1001", "alpha1").getHtmlElementById("dispatchTabs:subscriptions").click();
            page = click(row(page, "subscriptionList", "Напоминание о балансе"), "Изменить");
            // Opening an existing subscription fills the subscribe form from it: the contact box
            // and day 1 must already be checked before anything changes.
            assertTrue(((HtmlCheckBoxInput) page.getFirstByXPath("//input[@name='subscribe:contacts']")).isChecked());
            assertTrue(((HtmlCheckBoxInput) page.getFirstByXPath("//input[@name='subscribe:days' and @value='1']")).isChecked());
            ((HtmlCheckBoxInput) page.getFirstByXPath("//input[@name='subscribe:days' and @value='3']")).setChecked(true);
            page = page.getHtmlElementById("subscribe:save").click();
            String row = row(page, "subscriptionList", "Напоминание о балансе").asNormalizedText();
            // Saved days are shown joined with a comma, so "1,3" proves the loaded day 1 was kept
            // alongside the added day 3.
            assertTrue(row.contains("+79170001122") && row.contains("1,3"), row);
        }
    }
}
