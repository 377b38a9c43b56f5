/*
 * Drives the VoIP reports of customer 1001 in a headless browser: totals by login for all or only
 * outgoing calls, destinations of chosen logins, and the call list over two pages. Each report's
 * export buttons return a zip, which export opens in memory to check the file name and content.
 * Destinations export as HTML; totals and calls export as CSV.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTable;
import org.junit.jupiter.api.Test;

/** VoIP: totals and destinations of chosen logins, month and direction, the calls, each exported as a zipped file. */
class VoiceIpTest {

    private static HtmlPage voip(WebClient client) throws Exception {
        return Site.login(client, "1001", "alpha1").getAnchorByText("IP-телефония").click();
    }

    /** The export's file name, and the text of the one file in the zip. */
    private static String[] export(HtmlPage page, String button) throws Exception {
        // The click yields a download rather than an HTML page. Its whole body is read and
        // unzipped, and only the first entry's name and text are taken.
        Page file = page.getHtmlElementById(button).click();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.getWebResponse().getContentAsStream().readAllBytes()))) {
            return new String[] {zip.getNextEntry().getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    @Test
    void totalsAndDestinationsByDirectionWithExport() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = voip(client).getHtmlElementById("voipForm:show").click();
            assertTrue(page.getHtmlElementById("totalTable").asNormalizedText().contains("sip-ivanov\t14"));

            HtmlSelect callType = page.getHtmlElementById("voipForm:callType");
            // Limits the next show to outgoing calls, so the same login's total drops.
            callType.setSelectedAttribute(callType.getOptionByText("Исходящие"), true);
            page = page.getHtmlElementById("voipForm:show").click();
            assertTrue(page.getHtmlElementById("totalTable").asNormalizedText().contains("sip-ivanov\t7"));

            // Unticks the first login, so the destinations cover only the remaining ones.
            page.<HtmlCheckBoxInput>getHtmlElementById("voipForm:logins:0").setChecked(false);
            page = page.getHtmlElementById("voipForm:destination").click();
            assertEquals("Москва\t3\t1215\t27", page.<HtmlTable>getHtmlElementById("destinationTable").getRow(1).asNormalizedText());
            String[] html = export(page, "voipForm:exportDestinationsHtml");
            assertEquals("LoginDirect.html", html[0]);
            assertTrue(html[1].contains("<td>Москва</td>"), html[1]);

            // the totals take all the logins
            page = ((HtmlPage) client.getPage(Site.URL)).getHtmlElementById("voipForm:total").click();
            // Exports the totals page as CSV: semicolon-separated, with a header line.
            String[] csv = export(page, "voipForm:exportCsv");
            assertEquals("LoginsAmount.csv", csv[0]);
            assertTrue(csv[1].startsWith("title;count;duration;amount\n") && csv[1].contains("sip-office;3;"), csv[1]);
        }
    }

    @Test
    void callsPageByPageWithExport() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = voip(client).getHtmlElementById("voipForm:session").click();
            assertEquals(16, page.<HtmlTable>getHtmlElementById("sessions").getRowCount());
            // The pager's index reads the current page over the page count.
            assertEquals("1 / 2", page.getHtmlElementById("voipForm:sessionPages:index").asNormalizedText());
            page = page.getHtmlElementById("voipForm:sessionPages:next").click();
            assertEquals(6, page.<HtmlTable>getHtmlElementById("sessions").getRowCount());
            String[] csv = export(page, "voipForm:exportSessionsCsv");
            assertEquals("LoginSessions.csv", csv[0]);
            // There are 21 lines against 6 rows on the shown page, so the export covers calls
            // beyond the page on screen.
            assertEquals(21, csv[1].split("\n").length);
        }
    }
}
