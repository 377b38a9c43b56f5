/*
 * Drives the licence page of contract 1001 through HtmlUnit. product() logs in, picks the product
 * with value "1" and a component filter, and presses show, and every test here, as well as
 * LicenseOrderTest, builds on the page it returns. The tests check the component and
 * confirmed-order tables, build licence data from ticked rows, download the licence file, and mail
 * it to a GreenMail server registered through Mail.server. The last step shows the licence view
 * when a product without a licence is chosen.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Licensed products: components and confirmed orders, a licence made of chosen ones, its file by download and by mail. */
class LicenseTest {

    /**
     * The mail test reads received messages from this server and expects exactly one.
     */
    @RegisterExtension
    static final GreenMailExtension MAIL = Mail.server();

    /** The licence page of contract 1001 with its server product shown under the component filter. */
    static HtmlPage product(WebClient client, String filter) throws Exception {
        // The product and filter values are set before show is pressed, so the returned page
        // reflects both.
        HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Лицензии").click();
        page.<HtmlSelect>getHtmlElementById("productForm:product").setSelectedAttribute("1", true);
        page.<HtmlSelect>getHtmlElementById("productForm:componentFilter").setSelectedAttribute(filter, true);
        return page.getHtmlElementById("productForm:show").click();
    }

    @Test
    void componentsAndConfirmedOrdersByFilter() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = product(client, "1");
            assertTrue(page.getHtmlElementById("components").asNormalizedText().contains("Ядро\tбез ограничения количества"), page.asNormalizedText());
            String licensed = page.getHtmlElementById("confirmed").asNormalizedText();
            assertTrue(licensed.contains("Модуль Inet\t500\t2"), licensed);
            // With filter "1", the Inet row with 500 is listed and the one with 200 is not; filter
            // "2" below adds the Voice row.
            assertFalse(licensed.contains("Модуль Inet\t200"), licensed);
            page.<HtmlSelect>getHtmlElementById("productForm:componentFilter").setSelectedAttribute("2", true);
            page = page.getHtmlElementById("productForm:show").click();
            String all = page.getHtmlElementById("confirmed").asNormalizedText();
            assertTrue(all.contains("Модуль Inet\t500\t2") && all.contains("Модуль Voice\t50\t4"), all);
        }
    }

    @Test
    void licenceFromChosenComponents() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = product(client, "0");
            page = page.getHtmlElementById("confirmedForm:create").click();
            // Create with nothing ticked shows this message and leaves the confirmed table on the
            // page.
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Выберите хотя бы один компонент."));
            assertTrue(page.getHtmlElementById("confirmed").asNormalizedText().contains("Модуль Voice\t50\t4"));
            // The row index in the id is zero-based, so rows:1 ticks the second confirmed row.
            page.<HtmlCheckBoxInput>getHtmlElementById("confirmedForm:rows:1:select").setChecked(true);
            page = page.getHtmlElementById("confirmedForm:create").click();
            String data = page.getHtmlElementById("licenseData").asNormalizedText();
            // The licence data must hold the key line and a component line for the ticked Voice
            // row.
            assertTrue(data.contains("lic.key=A1B2-C3D4-E5F6") && data.contains("lic.component.3=Модуль Voice:50"), data);
            assertTrue(page.getHtmlElementById("licenseComponents").asNormalizedText().contains("Модуль Voice\t50"));
        }
    }

    @Test
    void licenceFileDownloads() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = product(client, "0").getHtmlElementById("productForm:license").click();
            Page file = page.getHtmlElementById("licenseForm:download").click();
            assertEquals("text/plain", file.getWebResponse().getContentType());
            // The file is identified by its Content-Disposition header naming lic.properties, with
            // a text/plain content type.
            assertTrue(file.getWebResponse().getResponseHeaderValue("Content-Disposition").contains("lic.properties"));
            assertTrue(file.getWebResponse().getContentAsString().contains("lic.key=A1B2-C3D4-E5F6"));
        }
    }

    @Test
    void licenceMailedToTheContractsAddress() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = product(client, "0").getHtmlElementById("productForm:license").click();
            page = page.getHtmlElementById("licenseForm:mail").click();
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Текст лицензии отправлен на адрес(а): ivanov@example.org;"),
                    page.getHtmlElementById("messages").asNormalizedText());
            MimeMessage[] mails = MAIL.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("ivanov@example.org", mails[0].getAllRecipients()[0].toString());
            assertEquals("Текст лицензии", mails[0].getSubject());
            MimeMultipart parts = (MimeMultipart) mails[0].getContent();
            // The message is multipart, and body part 1 is the lic.properties attachment whose
            // text is checked next.
            assertEquals("lic.properties", parts.getBodyPart(1).getFileName());
            assertTrue(((String) parts.getBodyPart(1).getContent()).contains("lic.key=A1B2-C3D4-E5F6"));

            // the second product, chosen and its licence followed without "Show": it has none
            page.<HtmlSelect>getHtmlElementById("productForm:product").setSelectedAttribute("2", true);
            page = page.getHtmlElementById("productForm:license").click();
            // Following licence keeps product 2 selected in the form instead of going back to the
            // shown product.
            assertEquals("2", page.<HtmlSelect>getHtmlElementById("productForm:product").getSelectedOptions().get(0).getValueAttribute());
            // A product without a licence renders a noLicense element and no licenseForm.
            assertTrue(page.getElementById("noLicense") != null && page.getElementById("licenseForm") == null, page.asNormalizedText());
        }
    }
}
