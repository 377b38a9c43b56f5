/*
 * Drives the orders view of contract 1001's first licensed product through HtmlUnit. Each test
 * starts from orders(), which reaches the product via LicenseTest.product and widens the status
 * filter. Helpers read the orders table as tab-joined rows and tick an order's checkbox by its id.
 * A GreenMail server registered through Mail.server receives the bill request, so the test can
 * inspect the sent message.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;

import jakarta.mail.internet.MimeMessage;

import java.util.List;
import java.util.stream.Collectors;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTable;
import org.htmlunit.html.HtmlTableRow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Orders of the licensed product: filters, new orders, copies, deletion, bill data and a bill request by mail. */
class LicenseOrderTest {

    /**
     * The mail test reads its messages from this extension, and exactly one message is expected
     * there after the request.
     */
    @RegisterExtension
    static final GreenMailExtension MAIL = Mail.server();

    /** The orders of contract 1001's server product, with the status filter set to all. */
    static HtmlPage orders(WebClient client) throws Exception {
        // The status filter is set to -1 and applied with the filter button before the page is
        // returned, so tests start from every status.
        HtmlPage page = LicenseTest.product(client, "0").getHtmlElementById("productForm:orders").click();
        page.<HtmlSelect>getHtmlElementById("ordersForm:status").setSelectedAttribute("-1", true);
        return page.getHtmlElementById("ordersForm:filter").click();
    }

    /** The rows of the orders table (without the header) as "id date component count type status term". */
    static List<String> rows(HtmlPage page) {
        // skip(1) on the rows drops the header row, and skip(1) on the cells drops the checkbox
        // column. A row then reads like "7\t<date>\tМодуль Voice\t10\tТестовый\tНовый\t60", so the
        // id comes first.
        return page.<HtmlTable>getHtmlElementById("orders").getRows().stream().skip(1)
                .map(row -> row.getCells().stream().skip(1).map(cell -> cell.asNormalizedText()).collect(Collectors.joining("\t")))
                .collect(Collectors.toList());
    }

    /** Checks the box of the order with the id. */
    static void select(HtmlPage page, int orderId) {
        // Cell 1 of each row, the header included, is compared with the id as text. The first
        // match gets its box ticked and the method returns.
        List<HtmlTableRow> rows = page.<HtmlTable>getHtmlElementById("orders").getRows();
        for (HtmlTableRow row : rows) {
            if (row.getCell(1).asNormalizedText().equals(String.valueOf(orderId))) {
                row.getCell(0).<HtmlCheckBoxInput>getFirstByXPath(".//input").setChecked(true);
                return;
            }
        }
        // Reaching here means no row had that id, and the message lists the rows that were there.
        throw new AssertionError("no order " + orderId + " in " + rows(page));
    }

    static boolean hasOrder(HtmlPage page, int orderId) {
        // The tab after the id keeps order 7 from matching a row for order 70.
        return rows(page).stream().anyMatch(row -> row.startsWith(orderId + "\t"));
    }

    @Test
    void ordersByStatusTypeAndComponent() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = orders(client);
            page.<HtmlSelect>getHtmlElementById("ordersForm:status").setSelectedAttribute("0", true);
            page.<HtmlSelect>getHtmlElementById("ordersForm:type").setSelectedAttribute("0", true);
            page = page.getHtmlElementById("ordersForm:filter").click();
            // Status 0 and type 0 must keep order 7 and leave out orders 5 and 4.
            assertTrue(hasOrder(page, 7) && !hasOrder(page, 5) && !hasOrder(page, 4), rows(page).toString());
            page.<HtmlSelect>getHtmlElementById("ordersForm:status").setSelectedAttribute("-1", true);
            page.<HtmlSelect>getHtmlElementById("ordersForm:type").setSelectedAttribute("-1", true);
            page.<HtmlSelect>getHtmlElementById("ordersForm:component").setSelectedAttribute("2", true);
            page = page.getHtmlElementById("ordersForm:filter").click();
            // Only component 2 is filtered here, with status and type back at -1; orders 3 and 6
            // qualify, and 4 does not.
            assertTrue(hasOrder(page, 3) && hasOrder(page, 6) && !hasOrder(page, 4), rows(page).toString());
            assertTrue(rows(page).stream().anyMatch(row -> row.contains("Модуль Inet\t300\tПостоянный\tОтклонён")), rows(page).toString());
        }
    }

    @Test
    void testAndPermanentOrders() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = orders(client);
            page.<HtmlSelect>getHtmlElementById("createOrderForm:component").setSelectedAttribute("3", true);
            page.<HtmlInput>getHtmlElementById("createOrderForm:count").setValue("15");
            page.<HtmlInput>getHtmlElementById("createOrderForm:term").setValue("0");
            page = page.getHtmlElementById("createOrderForm:create").click();
            // Term 0 for a test order is refused with this message, and the next create retries
            // with 45.
            assertTrue(page.asNormalizedText().contains("Укажите правильную длительность тестовой лицензии"));
            page.<HtmlInput>getHtmlElementById("createOrderForm:term").setValue("45");
            page = page.getHtmlElementById("createOrderForm:create").click();
            // endsWith is used because the id and date at the start of the new row are not known
            // beforehand.
            assertTrue(rows(page).stream().anyMatch(row -> row.endsWith("Модуль Voice\t15\tТестовый\tНовый\t45")), rows(page).toString());
            page.<HtmlSelect>getHtmlElementById("createOrderForm:component").setSelectedAttribute("2", true);
            // Type 1 is created without changing the term field and is shown as "Постоянный".
            page.<HtmlSelect>getHtmlElementById("createOrderForm:type").setSelectedAttribute("1", true);
            page.<HtmlInput>getHtmlElementById("createOrderForm:count").setValue("42");
            page = page.getHtmlElementById("createOrderForm:create").click();
            assertTrue(rows(page).stream().anyMatch(row -> row.contains("Модуль Inet\t42\tПостоянный\tНовый")), rows(page).toString());
        }
    }

    @Test
    void chosenOrdersProlonged() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = orders(client);
            page.<HtmlInput>getHtmlElementById("ordersForm:copyTerm").setValue("60");
            page = page.getHtmlElementById("ordersForm:copy").click();
            // Copy with nothing ticked produces this message; order 7 is ticked only afterwards.
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Выберите хотя бы один заказ."));
            select(page, 7);
            page = page.getHtmlElementById("ordersForm:copy").click();
            // The copy is a new order with the term 60 typed above, and order 7 itself stays in
            // the list.
            assertTrue(rows(page).stream().anyMatch(row -> row.endsWith("Модуль Voice\t10\tТестовый\tНовый\t60")), rows(page).toString());
            assertTrue(hasOrder(page, 7));
        }
    }

    @Test
    void chosenOrdersDeleted() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = orders(client);
            select(page, 5);
            page = page.getHtmlElementById("ordersForm:delete").click();
            // Only the ticked order 5 goes away, and order 7 remains.
            assertFalse(hasOrder(page, 5), rows(page).toString());
            assertTrue(hasOrder(page, 7));
        }
    }

    @Test
    void billDataOfChosenOrders() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = orders(client);
            select(page, 7);
            page = page.getHtmlElementById("ordersForm:billData").click();
            String data = page.getHtmlElementById("billData").asNormalizedText();
            // Figures in the bill data are tab-separated. The mail test expects the same figures
            // with two decimals.
            assertTrue(data.contains("Модуль Voice\t50\t1250\t10\t250\t60\t1500"), data);
        }
    }

    @Test
    void billRequestedByMail() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = orders(client);
            select(page, 7);
            page = page.getHtmlElementById("ordersForm:billData").click();
            page.<HtmlInput>getHtmlElementById("requestBillForm:email").setValue("ivanov@");
            page = page.getHtmlElementById("requestBillForm:request").click();
            // An address that ends in "@" is refused with this message before any mail is sent.
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Укажите правильный адрес электроннной почты."));
            page.<HtmlInput>getHtmlElementById("requestBillForm:email").setValue("ivanov@example.org");
            page.getHtmlElementById("requestBillForm:comment").setTextContent("Счёт на организацию");
            page = page.getHtmlElementById("requestBillForm:request").click();
            // After a successful request the orders table is displayed on the returned page.
            assertTrue(page.getHtmlElementById("orders").isDisplayed());
            MimeMessage[] mails = MAIL.getReceivedMessages();
            assertEquals(1, mails.length);
            // The recipient is the sales address, not the address typed into the form; the typed
            // one appears in the text instead.
            assertEquals("sales@isp.example", mails[0].getAllRecipients()[0].toString());
            String text = (String) mails[0].getContent();
            // The mail body is read as a plain String and must hold the contract number, the order
            // line, the total, the comment and the sender's address.
            assertTrue(text.contains("Договор 1001") && text.contains("Модуль Voice || 50 | 1250.00 || 10 | 250.00 || 60 | 1500.00 || 250.00")
                    && text.contains("Итого к оплате: 250.00") && text.contains("Счёт на организацию") && text.contains("E-mail отправителя:ivanov@example.org"), text);
        }
    }
}
