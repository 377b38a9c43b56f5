/*
 * Drives the digital TV pages as contract 1001 in an HtmlUnit browser, one WebClient per test
 * closed through try-with-resources. card logs in, picks a card by its number and shows it. select
 * picks an option by its exact text or, given null, the first option. row finds a packet's row in
 * the packets table, so that a row's deactivate button can be addressed by an id holding that
 * index. Cards 7001-0001 and 7001-0002 and the packet titles must exist in the data the site
 * reads.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTable;
import org.junit.jupiter.api.Test;

/** TV cards: a card's packets and daily cost, subscribing it to a packet, and ending subscriptions. */
class CerbercryptTest {

    /**
     * Returns the page after the show click, which holds the chosen card's packets, history and
     * day cost.
     */
    private static HtmlPage card(WebClient client, String number) throws Exception {
        HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Цифровое ТВ").click();
        select(page, "tvForm:card", number);
        return page.getHtmlElementById("tvForm:show").click();
    }

    private static void select(HtmlPage page, String id, String text) {
        HtmlSelect select = page.getHtmlElementById(id);
        // getOptionByText throws when no option has exactly that text. null stands for the first
        // option, used where the test does not care which day is offered.
        select.setSelectedAttribute(text != null ? select.getOptionByText(text) : select.getOption(0), true);
    }

    /** The row of the packets table that shows the packet. */
    private static int row(HtmlPage page, String packet) {
        // The first cell is compared exactly, so «Детский» matches a table row, while the option
        // text «Детский (3)» would not. The result -1 means no such row; put into an id, it makes
        // getHtmlElementById throw.
        HtmlTable table = page.getHtmlElementById("tvForm:packets");
        for (int i = 0; i < table.getBodies().get(0).getRows().size(); i++) {
            if (table.getBodies().get(0).getRows().get(i).getCell(0).asNormalizedText().equals(packet)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void showsPacketsHistoryAndDailyCost() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = card(client, "7001-0001");
            // The whole text of dayCost is compared, so any extra word or a different number
            // format fails.
            assertEquals("Стоимость подписки в день: 12.5", page.getHtmlElementById("dayCost").asNormalizedText());
            String packets = page.getHtmlElementById("tvForm:packets").asNormalizedText();
            assertTrue(packets.contains("Базовый") && packets.contains("Кино") && packets.contains("Детский"), packets);
            assertTrue(page.getHtmlElementById("tvForm:history").asNormalizedText().contains("Спорт"));
        }
    }

    @Test
    void subscribesACardFromAnOfferedDay() throws Exception {
        try (WebClient client = Site.browser()) {
            // Activation opens a form on the card page. The packet option carries a bracketed
            // number after its title, while the message and the packets table use the bare title.
            HtmlPage page = card(client, "7001-0002").getHtmlElementById("tvForm:activate").click();
            select(page, "tvForm:packet", "Детский (3)");
            // The first offered start day is taken, whatever date it is.
            select(page, "tvForm:dateFrom", null);
            page = page.getHtmlElementById("tvForm:apply").click();
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Пакет «Детский» подключён с"));
            assertTrue(row(page, "Детский") >= 0);
        }
    }

    @Test
    void unsubscribesAfterTheDayIsChosen() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = card(client, "7001-0002");
            // Спорт is ended by a single click with no day asked, and its row disappears from the
            // packets table.
            page = page.getHtmlElementById("tvForm:packets:" + row(page, "Спорт") + ":deactivate").click();
            assertEquals(-1, row(page, "Спорт"));

            // Базовый needs a day. The first click only returns this prompt, which must be the
            // entire messages text.
            page = page.getHtmlElementById("tvForm:packets:" + row(page, "Базовый") + ":deactivate").click();
            assertEquals("Выберите дату отключения пакета.", page.getHtmlElementById("messages").asNormalizedText());

            // The third offered day is chosen and its text kept. The row index is looked up again
            // on the new page before the second click.
            HtmlSelect dateTo = page.getHtmlElementById("tvForm:dateTo");
            dateTo.setSelectedAttribute(dateTo.getOption(2), true);
            String day = dateTo.getOption(2).getText();
            page = page.getHtmlElementById("tvForm:packets:" + row(page, "Базовый") + ":deactivate").click();
            // The option text is read as year-month-day split by single characters: year from 0 to
            // 4, month from 5 to 7, day from 8 on. It is rebuilt as day.month.year, as the packets
            // table shows it. An option text in any other layout breaks this slicing.
            String ends = day.substring(8) + "." + day.substring(5, 7) + "." + day.substring(0, 4);
            assertTrue(page.getHtmlElementById("tvForm:packets").asNormalizedText().contains(ends), page.asNormalizedText());
            // After the dated click, no «Выберите» prompt may remain.
            assertFalse(page.getHtmlElementById("messages").asNormalizedText().contains("Выберите"));
        }
    }
}
