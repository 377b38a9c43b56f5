/*
 * Drives the landline phone reports of customer 1001 through a headless browser against the
 * running site. Each test logs in, follows the menu item, clicks the form's buttons and reads the
 * report tables as tab-separated text. Every click returns a new page, and the next lookup must
 * use that page. One test covers totals, destinations, services, the one-month limit on the period
 * and a second chosen number; the other walks the call list over two pages.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTable;
import org.junit.jupiter.api.Test;

/** Phone: totals, destinations and services of chosen numbers in one month, and the calls page by page. */
class PhoneTest {

    /**
     * Same day-month-year pattern the date fields show, so values written and read back compare as
     * plain strings.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private static HtmlPage phone(WebClient client) throws Exception {
        return Site.login(client, "1001", "alpha1").getAnchorByText("Городской телефон").click();
    }

    @Test
    void reportsOfChosenNumbersInOneMonth() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = phone(client).getHtmlElementById("phoneForm:show").click();
            assertTrue(page.getHtmlElementById("totalTable").asNormalizedText().contains("+7 347 210-00-01\t20"));
            page = page.getHtmlElementById("phoneForm:destination").click();
            assertTrue(page.getHtmlElementById("destinationTable").asNormalizedText().contains("Москва\t10"));
            page = page.getHtmlElementById("phoneForm:service").click();
            assertTrue(page.getHtmlElementById("serviceTable").asNormalizedText().contains("Междугородная связь\t5"));

            // the period ends in the month it starts in
            LocalDate from = LocalDate.now().minusMonths(1).withDayOfMonth(1);
            // Goes back to the totals view first, because the period fields are set on that form
            // and its show button is clicked after them.
            page = page.getHtmlElementById("phoneForm:total").click();
            page.<HtmlInput>getHtmlElementById("phoneForm:dateFrom").setValue(DAY.format(from));
            page.<HtmlInput>getHtmlElementById("phoneForm:dateTo").setValue(DAY.format(LocalDate.now()));
            page = page.getHtmlElementById("phoneForm:show").click();
            // Show clamps the end date to the last day of the start's month. For example, a start
            // on the first of a 30-day month leaves the 30th in the field, even though today's
            // later date was entered.
            assertEquals(DAY.format(YearMonth.from(from).atEndOfMonth()), page.<HtmlInput>getHtmlElementById("phoneForm:dateTo").getValue());

            // Ticks the second number as well, so the totals gain a row for it.
            page.<HtmlCheckBoxInput>getHtmlElementById("phoneForm:accounts:1").setChecked(true);
            page = page.getHtmlElementById("phoneForm:show").click();
            assertTrue(page.getHtmlElementById("totalTable").asNormalizedText().contains("+7 347 210-00-02\t4"), page.asNormalizedText());
        }
    }

    @Test
    void callsPageByPage() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = phone(client).getHtmlElementById("phoneForm:session").click();
            assertEquals(16, page.<HtmlTable>getHtmlElementById("sessions").getRowCount());
            assertEquals("1 / 2", page.getHtmlElementById("phoneForm:sessionPages:index").asNormalizedText());
            // Cell indexes count from zero, so this is the second row's second cell, which holds
            // the number.
            assertEquals("+7 347 210-00-01", page.<HtmlTable>getHtmlElementById("sessions").getCellAt(1, 1).asNormalizedText());
            page = page.getHtmlElementById("phoneForm:sessionPages:next").click();
            assertEquals(6, page.<HtmlTable>getHtmlElementById("sessions").getRowCount());
        }
    }
}
