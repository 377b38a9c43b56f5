/*
 * Drives the site's telephony page through an HtmlUnit browser in one sequential test, so each
 * step works on the page the previous click returned. It logs in, checks the session table, widens
 * the period and keeps only charged calls, then builds a detail report for one chosen number and
 * downloads the zip export, checking its names and line count. Finally it tries a period with no
 * numbers and one without an end, expecting the page to keep answering.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTable;
import org.junit.jupiter.api.Test;

/** Voice: the call log and detail report of chosen numbers and days, only charged calls, the export as a zip file. */
class VoiceTest {

    @Test
    void callLogDetailReportAndExport() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Телефония").click();
            assertEquals(7, page.<HtmlTable>getHtmlElementById("voiceForm:sessions").getRowCount());

            // The first day of the previous month in dd.MM.yyyy form; the same string must
            // reappear in the export's file and entry names.
            String from = LocalDate.now().minusMonths(1).withDayOfMonth(1).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
            page.<HtmlInput>getHtmlElementById("voiceForm:dateFrom").setValue(from);
            page.<HtmlCheckBoxInput>getHtmlElementById("voiceForm:onlyCharged").setChecked(true);
            page = page.getHtmlElementById("voiceForm:show").click();
            assertEquals(9, page.<HtmlTable>getHtmlElementById("voiceForm:sessions").getRowCount());

            // The index suffix picks the second number's checkbox, so the report must mention that
            // number and not the first.
            page.<HtmlCheckBoxInput>getHtmlElementById("voiceForm:accounts:1").setChecked(true);
            page = page.getHtmlElementById("voiceForm:detail").click();
            String detail = page.getHtmlElementById("voiceForm:detailReport").asNormalizedText();
            assertTrue(detail.contains("+7 347 200-10-02: 4") && !detail.contains("+7 347 200-10-01"), detail);

            Page file = page.getHtmlElementById("voiceForm:export").click();
            assertTrue(file.getWebResponse().getResponseHeaderValue("Content-Disposition").contains("report_session_" + from + ".csv.zip"));
            // The whole response is read into memory first, then unzipped from the byte array.
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.getWebResponse().getContentAsStream().readAllBytes()))) {
                ZipEntry entry = zip.getNextEntry();
                assertEquals("report_session_" + from + ".csv", entry.getName());
                String csv = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                // String.split drops trailing empty strings, so a final newline does not add to
                // the count of five.
                assertEquals(5, csv.split("\n").length, csv);
            }

            // a period without numbers, then one without its end
            page.<HtmlInput>getHtmlElementById("voiceForm:dateFrom").setValue("01.01.2020");
            page.<HtmlInput>getHtmlElementById("voiceForm:dateTo").setValue("31.01.2020");
            page = page.getHtmlElementById("voiceForm:show").click();
            // A missing first checkbox means the period listed no numbers.
            assertNull(page.getElementById("voiceForm:accounts:0"));
            page = page.getHtmlElementById("voiceForm:show").click();
            assertEquals(200, page.getWebResponse().getStatusCode());
            // An empty end date leaves the period open, which must still show rows beyond the
            // first.
            page.<HtmlInput>getHtmlElementById("voiceForm:dateTo").setValue("");
            page = page.getHtmlElementById("voiceForm:show").click();
            assertEquals(200, page.getWebResponse().getStatusCode());
            assertTrue(page.<HtmlTable>getHtmlElementById("voiceForm:sessions").getRowCount() > 1);
        }
    }
}
