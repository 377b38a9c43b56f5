/*
 * Exercises the Softline catalogue as customer 1001: product rows with prices, pictures fetched by
 * their URL and checked to be PNG, ordering a subscription that needs an e-mail before it
 * activates, and suspending an existing one. The product helper finds rows by the start of their
 * title cell. Each test reads messages and tables from the page returned by every click.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Arrays;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTableRow;
import org.junit.jupiter.api.Test;

/** Softline: the catalogue with prices and pictures, a subscription with an e-mail for the download data, suspending one. */
class SoftlineTest {

    static HtmlPage softline(WebClient client) throws Exception {
        return Site.login(client, "1001", "alpha1").getAnchorByText("Softline").click();
    }

    /** The row of a product (its title cell starts with the title). */
    static HtmlTableRow product(HtmlPage page, String title) {
        // Takes the first tbody row whose second cell starts with the title; orElseThrow makes a
        // missing product fail the test here with NoSuchElementException.
        return page.<HtmlTableRow>getByXPath("//table[@class='products']/tbody/tr").stream()
                .filter(r -> r.getCell(1).asNormalizedText().startsWith(title)).findFirst().orElseThrow();
    }

    @Test
    void catalogueWithPricesAndPictures() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = softline(client);
            String text = page.asNormalizedText();
            assertTrue(text.contains("Антивирусы") && text.contains("Офисные программы"), text);
            // Price and period sit on separate lines of the row's text, hence the newline inside
            // the expected text.
            assertTrue(product(page, "Антивирус Семейный").asNormalizedText().contains("Стоимость: 1490/год\n1 год - 1490р"));
            assertTrue(product(page, "Офисный пакет").asNormalizedText().contains("Стоимость: 20/день\n7 дней - 20р"));
            String src = page.getHtmlElementById("picture-2").getAttribute("src");
            // The src is a site-root path, so the fetch below prefixes only the server base.
            assertEquals("/mybgbilling/softlineexecutor/?moduleId=14&productId=2&typeProduct=0", src);
            Page picture = client.getPage(WildFly.BASE + src);
            assertEquals("image/png", picture.getWebResponse().getContentType());
            try (InputStream in = picture.getWebResponse().getContentAsStream()) {
                // copyOf pads a shorter body with zeros, so an answer under four bytes fails the
                // comparison too.
                assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(in.readAllBytes(), 4));
            }
        }
    }

    @Test
    void subscriptionWithAnEmailForTheDownloadData() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = softline(client);
            // Clicks the first submit button inside the product row, which opens the confirm
            // panel.
            page = product(page, "Офисный пакет").<HtmlInput>getFirstByXPath(".//input[@type='submit']").click();
            assertTrue(page.getHtmlElementById("softlineForm:confirmPanel").asNormalizedText().contains("Офисный пакет, 7 дней"));
            // Activating with the e-mail field empty is refused with a message, and the form stays
            // so the field can be filled and activated again.
            page = page.getHtmlElementById("softlineForm:activate").click();
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Укажите email для отправки данных!"));
            page.<HtmlInput>getHtmlElementById("softlineForm:email").setValue("ivanov@example.org");
            page = page.getHtmlElementById("softlineForm:activate").click();
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Подписка успешно оформлена"));
            assertTrue(page.getHtmlElementById("subscriptions").asNormalizedText().contains("Офисный пакет\t20"));
        }
    }

    @Test
    void subscriptionSuspended() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = softline(client);
            assertTrue(page.getHtmlElementById("subscriptions").asNormalizedText().contains("Антивирус Домашний\t150"));
            // Index 0 is the first subscription row; the test relies on it being the one just
            // checked above.
            page = page.getHtmlElementById("softlineForm:subscriptions:0:suspend").click();
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Подписка успешно приостановлена"));
            assertFalse(page.getHtmlElementById("subscriptions").asNormalizedText().contains("Антивирус Домашний"));
        }
    }
}
