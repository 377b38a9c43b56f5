package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTable;
import org.junit.jupiter.api.Test;

/** Internet: the contract's services, the traffic types of the chosen one and its live sessions, 25 a page. */
class InetTest {

    @Test
    void servicesTrafficTypesAndPagedSessions() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Интернет").click();
            String types = page.getHtmlElementById("trafficTypes").asNormalizedText();
            // The traffic types follow the chosen service, which is the first one here;
            // "Локальный" belongs to ivanov-lan, as the end of the test shows.
            assertTrue(types.contains("Интернет входящий") && !types.contains("Локальный"), types);
            // 26 rows are the header and a full page of 25 sessions of the first service.
            assertEquals(26, page.<HtmlTable>getHtmlElementById("inetForm:sessions").getRowCount());
            assertEquals("1 / 2", page.getHtmlElementById("inetForm:sessionsPages:index").asNormalizedText());

            // the form sends the first service along, which has 26 of the 30 sessions
            page = page.getHtmlElementById("inetForm:sessionsPages:next").click();
            assertEquals("2 / 2", page.getHtmlElementById("inetForm:sessionsPages:index").asNormalizedText());
            // The header and the 26th session: 26 sessions make one full page of 25 and one more.
            assertEquals(2, page.<HtmlTable>getHtmlElementById("inetForm:sessions").getRowCount());

            HtmlSelect serv = page.getHtmlElementById("inetForm:inetServ");
            // a service that has ended shows its title and its period
            assertTrue(serv.getOption(2).getText().startsWith("ivanov-dacha ["), serv.getOption(2).getText());
            // The option is found by its whole text, arrow included.
            serv.setSelectedAttribute(serv.getOptionByText("↳ ivanov-lan"), true);
            page = page.getHtmlElementById("inetForm:show").click();
            assertTrue(page.getHtmlElementById("inetForm:inetServ-info").asNormalizedText().contains("Локальная сеть"));
            assertEquals("Локальный", page.getHtmlElementById("trafficTypes").asNormalizedText());
            // The header and the five sessions of ivanov-lan.
            assertEquals(5, page.<HtmlTable>getHtmlElementById("inetForm:sessions").getRowCount());
        }
    }
}
