/*
 * Drives the bills pages of the site in an HtmlUnit browser, logged in as contract 1002. Each test
 * opens its own WebClient from Site.browser in try-with-resources, so the client is closed even
 * when an assertion fails, and reaches the bills page through bills. Table contents are read
 * through numbers, which takes the first cell of each body row. Buttons inside a row are found by
 * ids made of the table id, the row's index and the button name. The expected counts, bill numbers
 * and totals are those of the billing data the site reads while the test runs.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTable;
import org.htmlunit.html.HtmlTableRow;
import org.junit.jupiter.api.Test;

/** Bills: the lists of bills and invoices page by page, a bill as a file, deleting one, and making one. */
class BillTest {

    /**
     * Logs in and follows the link whose text is exactly «Счета»; getAnchorByText throws if the
     * page after login has no such link.
     */
    private static HtmlPage bills(WebClient client) throws Exception {
        return Site.login(client, "1002", "beta2").getAnchorByText("Счета").click();
    }

    /**
     * Reads the first cell of every row of the table's first body, in page order, as normalized
     * text. Header rows in a thead are not bodies, so they are not in the list. A table with no
     * body makes get(0) throw.
     */
    private static List<String> numbers(HtmlPage page, String table) {
        List<String> result = new ArrayList<>();
        for (HtmlTableRow row : page.<HtmlTable>getHtmlElementById(table).getBodies().get(0).getRows()) {
            result.add(row.getCell(0).asNormalizedText());
        }
        return result;
    }

    @Test
    void listsPagesDownloadsAndDeletes() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = bills(client);
            // Invoices are listed newest first, СФ-2 above СФ-1.
            page = page.getHtmlElementById("billForm:invoices").click();
            assertEquals(List.of("СФ-2", "СФ-1"), numbers(page, "billForm:invoiceList"));

            page = page.getHtmlElementById("billForm:bills").click();
            // The first page is full at 15 rows and the pager shows page 1 of 2; the next page
            // ends with Б-1.
            assertEquals(15, numbers(page, "billForm:billList").size());
            assertEquals("1 / 2", page.getHtmlElementById("billForm:billPages:index").asNormalizedText());
            page = page.getHtmlElementById("billForm:billPages:next").click();
            List<String> last = numbers(page, "billForm:billList");
            assertEquals("Б-1", last.get(last.size() - 1));

            // The delete id is built from the position of the last row in the list read from this
            // page, so row ids count from zero within the rows shown. Once Б-1 is deleted, Б-2
            // becomes the last row.
            page = page.getHtmlElementById("billForm:billList:" + (last.size() - 1) + ":delete").click();
            last = numbers(page, "billForm:billList");
            assertEquals("Б-2", last.get(last.size() - 1));

            // The download answers with a file, not HTML, so the result is typed as a plain Page.
            // Its Content-Disposition must name bill_2.txt. The file text is passed as the failure
            // message, so a mismatch shows the whole file.
            Page file = page.getHtmlElementById("billForm:billList:" + (last.size() - 1) + ":download").click();
            assertTrue(file.getWebResponse().getResponseHeaderValue("Content-Disposition").contains("bill_2.txt"));
            assertTrue(file.getWebResponse().getContentAsString().contains("Итого: 920"), file.getWebResponse().getContentAsString());
        }
    }

    @Test
    void makesABillAfterTheRefusals() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = bills(client);
            // a first pass up to the positions, then back to the bills, where the placeholders are chosen again
            page.<HtmlSelect>getHtmlElementById("billForm:documentSpec").setSelectedAttribute("1", true);
            // Value "1" is selected by option value, not by text, in both selects before the first
            // pass.
            page.<HtmlSelect>getHtmlElementById("billForm:bankAccount").setSelectedAttribute("1", true);
            page = page.getHtmlElementById("billForm:beginCreate").click();
            page = page.getHtmlElementById("billForm:bills").click();
            // Value "0" is the placeholder in both selects. With both back on it, the click is
            // refused at the bill type, and the bank account is not asked about yet.
            page.<HtmlSelect>getHtmlElementById("billForm:documentSpec").setSelectedAttribute("0", true);
            page.<HtmlSelect>getHtmlElementById("billForm:bankAccount").setSelectedAttribute("0", true);
            page = page.getHtmlElementById("billForm:beginCreate").click();
            // The whole page text is the failure message, so a missing prompt shows what the page
            // said instead.
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Выберите тип счёта."), page.asNormalizedText());

            // Only the type is now picked, by its visible text, while the account stays on the
            // placeholder, so the next refusal is about the account.
            HtmlSelect spec = page.getHtmlElementById("billForm:documentSpec");
            spec.setSelectedAttribute(spec.getOptionByText("Счёт на аванс"), true);
            page = page.getHtmlElementById("billForm:beginCreate").click();
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Выберите расчетный счет."));

            HtmlSelect account = page.getHtmlElementById("billForm:bankAccount");
            // The account select holds exactly three options and the third is chosen. The draft
            // bill in newBill then names its bank.
            assertEquals(3, account.getOptionSize());
            account.setSelectedAttribute(account.getOptions().get(2), true);
            page = page.getHtmlElementById("billForm:beginCreate").click();
            assertTrue(page.getHtmlElementById("newBill").asNormalizedText().contains("Башкомбанк"), page.asNormalizedText());

            // Creating before any position has a nonzero amount is refused.
            page = page.getHtmlElementById("billForm:create").click();
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Укажите ненулевую сумму хотя бы в одной позиции."));

            // A nonzero amount on the first position is enough. The new bill, Б-18, then heads the
            // bill list, and the list shows the chosen type.
            page.<HtmlInput>getHtmlElementById("billForm:positions:0:amount").setValue("5000");
            page = page.getHtmlElementById("billForm:create").click();
            assertEquals("Б-18", numbers(page, "billForm:billList").get(0));
            assertTrue(page.getHtmlElementById("billForm:billList").asNormalizedText().contains("Счёт на аванс"));
        }
    }
}
