/*
 * Logs in as contract 1001, opens the "Документы" menu entry, and checks the text of the
 * documentList element for document titles, the journal, a file name and two status names. The
 * second test follows that file's link and compares the downloaded bytes, decoded as UTF-8, with
 * the expected sentence exactly.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** The documents plugin: documents with files, type, journal and status history; a file download. */
class DocumentsTest {

    @Test
    void documentsWithFilesTypeJournalAndStatuses() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.menu(client, "1001", "alpha1", "Документы");
            String list = page.getHtmlElementById("documentList").asNormalizedText();
            // Each text is checked separately, and the whole list text is the failure message, so
            // a miss shows what was actually rendered.
            for (String text : new String[] {"Договор оказания услуг", "Акт за прошлый месяц", "Основной журнал", "contract.txt", "Создан", "Подписан абонентом"}) {
                assertTrue(list.contains(text), list);
            }
        }
    }

    @Test
    void downloadAFile() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.menu(client, "1001", "alpha1", "Документы");
            Page file = page.getAnchorByText("contract.txt").click();
            // Exact equality means the download must carry no extra bytes, such as a trailing
            // newline.
            assertEquals("Договор оказания услуг связи № 1001.", new String(file.getWebResponse().getContentAsStream().readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
