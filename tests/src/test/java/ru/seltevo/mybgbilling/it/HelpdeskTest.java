/*
 * Drives the helpdesk pages of contracts 1001 and 1002 through HtmlUnit. Each test opens its own
 * WebClient, reaches the helpdesk page through Site.menu, and then clicks tabs, forms and links on
 * each returned page. The files helper writes numbered text files to temporary directories, and
 * attach places them into a form's numbered file inputs. Other tests follow a topicId deep link
 * straight into the helpdesk page.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextArea;
import org.junit.jupiter.api.Test;

/** The helpdesk plugin: topics, history, a new topic, replies, attachments, closing, settings and the deep link. */
class HelpdeskTest {

    /**
     * Hands the title, password and the menu label "Обращения" to Site.menu and returns the page
     * it gives back.
     */
    static HtmlPage helpdesk(WebClient client, String title, String password) throws Exception {
        return Site.menu(client, title, password, "Обращения");
    }

    /**
     * Opens a topic by clicking the link whose text equals the topic title exactly. HtmlUnit
     * throws when no anchor has that text.
     */
    static HtmlPage open(HtmlPage page, String topic) throws Exception {
        return page.getAnchorByText(topic).click();
    }

    /** Files named 1.txt, 2.txt, ... with their name as text. */
    static File[] files(int count) throws Exception {
        // A count of zero yields an empty array, and attaching that sets no inputs.
        File[] result = new File[count];
        for (int i = 0; i < count; i++) {
            // Each file gets a new temporary directory, so the same names 1.txt, 2.txt can be
            // created again by later calls without clashing.
            Path file = Files.createTempDirectory("upload").resolve((i + 1) + ".txt");
            result[i] = Files.writeString(file, "file " + (i + 1)).toFile();
        }
        return result;
    }

    static void attach(HtmlPage page, String form, File... files) {
        // File i goes into the input with id form + ":file" + (i + 1). For example, attach(page,
        // "reply", a, b) fills reply:file1 and reply:file2. The form must have at least as many
        // inputs as files passed, or the lookup throws.
        for (int i = 0; i < files.length; i++) {
            page.<HtmlFileInput>getHtmlElementById(form + ":file" + (i + 1)).setFiles(files[i]);
        }
    }

    @Test
    void topicsHaveFiltersPagingAndTheUnreadCountOnTheMenu() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = helpdesk(client, "1002", "beta2");
            // Site.badge is given the menu label; contract 1002 is expected to show 1 on the
            // helpdesk entry.
            assertEquals("1", Site.badge(client, page, "Обращения"));
            page.<HtmlInput>getHtmlElementById("topicFilter:title").setValue("роутер");
            page = page.getHtmlElementById("topicFilter:find").click();
            // Two rows: one matching topic plus the one extra row that is also counted in the six
            // below.
            assertEquals(2, page.getHtmlElementById("topics").getElementsByTagName("tr").size());
            assertTrue(page.getHtmlElementById("topics").asNormalizedText().contains("Замена роутера"));
            // The title is cleared, so the next search is unfiltered and only the page size of 5
            // limits the rows.
            page.<HtmlInput>getHtmlElementById("topicFilter:title").setValue("");
            page.<HtmlSelect>getHtmlElementById("topicFilter:pageSize").getOptionByValue("5").setSelected(true);
            page = page.getHtmlElementById("topicFilter:find").click();
            // Six rows with page size 5 are five topics plus the same extra row, and "1 / 2" puts
            // the total between six and ten topics.
            assertEquals(6, page.getHtmlElementById("topics").getElementsByTagName("tr").size());
            assertEquals("1 / 2", page.getHtmlElementById("pageIndex").asNormalizedText());
            page = page.getHtmlElementById("topicList:next").click();
            assertEquals("2 / 2", page.getHtmlElementById("pageIndex").asNormalizedText());
            assertTrue(page.getHtmlElementById("topics").asNormalizedText().contains("Акт сверки"));
            // Find pressed on page 2 takes the first page of the filtered topics
            page.<HtmlInput>getHtmlElementById("topicFilter:title").setValue("роутер");
            page = page.getHtmlElementById("topicFilter:find").click();
            // "1 / 1" after filtering from page 2 shows the filter starts again from the first
            // page rather than keeping page 2.
            assertEquals("1 / 1", page.getHtmlElementById("pageIndex").asNormalizedText());
            assertTrue(page.getHtmlElementById("topics").asNormalizedText().contains("Замена роутера"), page.asNormalizedText());
        }
    }

    @Test
    void closedTopicsAreInTheHistory() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = helpdesk(client, "1001", "alpha1").getHtmlElementById("helpdeskTabs:history").click();
            assertTrue(page.getHtmlElementById("history").asNormalizedText().contains("Смена тарифа"));
        }
    }

    @Test
    void newTopicWithCategoryChannelMessageAndFiveFiles() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = helpdesk(client, "1001", "alpha1").getHtmlElementById("helpdeskTabs:newTopic").click();
            // markup typed by the customer is text
            page.<HtmlInput>getHtmlElementById("newTopic:title").setValue("Нужен второй роутер <b>срочно</b>");
            page.<HtmlSelect>getHtmlElementById("newTopic:category").getOptionByText("Интернет").setSelected(true);
            // The subcategory is read only after waiting up to 5000 ms for script started by the
            // category change.
            client.waitForBackgroundJavaScript(5000);
            page.<HtmlSelect>getHtmlElementById("newTopic:subCategory").getOptionByText("Низкая скорость").setSelected(true);
            page.<HtmlSelect>getHtmlElementById("newTopic:mode").getOptionByText("SMS").setSelected(true);
            page.<HtmlInput>getHtmlElementById("newTopic:commValue").setValue("+79170001122");
            page.<HtmlTextArea>getHtmlElementById("newTopic:message").setText("Сколько стоит второй роутер? Цена <i>100</i>?");
            attach(page, "newTopic", files(5));
            page = page.getHtmlElementById("newTopic:create").click();
            // The title must show the angle brackets as text, and the next line checks that no b
            // element was created.
            assertTrue(page.getHtmlElementById("topicTitle").asNormalizedText().contains("Нужен второй роутер <b>срочно</b>"), page.asNormalizedText());
            assertTrue(page.getHtmlElementById("topicTitle").getElementsByTagName("b").isEmpty());
            String topic = page.getHtmlElementById("topic").asNormalizedText();
            assertTrue(topic.contains("Сколько стоит второй роутер? Цена <i>100</i>?"), topic);
            assertTrue(page.getHtmlElementById("topic").getElementsByTagName("i").isEmpty());
            // Each of the five uploaded file names must appear in the opened topic.
            for (int i = 1; i <= 5; i++) {
                assertTrue(topic.contains(i + ".txt"), topic);
            }
        }
    }

    @Test
    void blankTitleIsRefused() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = helpdesk(client, "1001", "alpha1").getHtmlElementById("helpdeskTabs:newTopic").click();
            page.<HtmlTextArea>getHtmlElementById("newTopic:message").setText("Без темы");
            page = page.getHtmlElementById("newTopic:create").click();
            // Only a non-empty messages element is required; its wording is not checked.
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().length() > 0, page.asNormalizedText());
            page = page.getHtmlElementById("helpdeskTabs:topics").click();
            // The topics tab is opened afterwards to prove the refused topic was not stored.
            assertFalse(page.getHtmlElementById("topics").asNormalizedText().contains("Без темы"));
        }
    }

    @Test
    void replyWithMessageAndFiles() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = open(helpdesk(client, "1001", "alpha1"), "Не прошёл платёж");
            page.<HtmlTextArea>getHtmlElementById("reply:message").setText("Спасибо, вижу платёж");
            attach(page, "reply", files(2));
            page = page.getHtmlElementById("reply:send").click();
            String topic = page.getHtmlElementById("topic").asNormalizedText();
            assertTrue(topic.contains("Спасибо, вижу платёж") && topic.contains("1.txt") && topic.contains("2.txt"), topic);
        }
    }

    @Test
    void downloadAnAttachment() throws Exception {
        try (WebClient client = Site.browser()) {
            // The all button is pressed before the attachment link is looked up.
            HtmlPage page = open(helpdesk(client, "1001", "alpha1"), "Не прошёл платёж").getHtmlElementById("topic:all").click();
            Page file = page.getAnchorByText("receipt.txt").click();
            assertEquals("Квитанция: 500 руб., зачислено.", new String(file.getWebResponse().getContentAsStream().readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void closeATopic() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = open(helpdesk(client, "1001", "alpha1"), "Вопрос по счёту").getHtmlElementById("topic:close").click();
            // A closed topic must leave the open list on the returned page and appear under the
            // history tab.
            assertFalse(page.getHtmlElementById("topics").asNormalizedText().contains("Вопрос по счёту"));
            page = page.getHtmlElementById("helpdeskTabs:history").click();
            assertTrue(page.getHtmlElementById("history").asNormalizedText().contains("Вопрос по счёту"));
        }
    }

    /** The saved channel is what a new topic starts with. */
    @Test
    void notificationPreferencesAreSaved() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = helpdesk(client, "1001", "alpha1");
            page.<HtmlSelect>getHtmlElementById("params:mode").getOptionByText("Telegram").setSelected(true);
            page.<HtmlInput>getHtmlElementById("params:telegram").setValue("@ivanov");
            page = page.getHtmlElementById("params:save").click();
            page = page.getHtmlElementById("helpdeskTabs:newTopic").click();
            // The saved channel and handle are read from the new-topic form, which shows where
            // they are used.
            assertEquals("Telegram", page.<HtmlSelect>getHtmlElementById("newTopic:mode").getSelectedOptions().get(0).getText());
            assertEquals("@ivanov", page.<HtmlInput>getHtmlElementById("newTopic:commValue").getValue());
        }
    }

    @Test
    void deepLinkOpensTheTopic() throws Exception {
        try (WebClient client = Site.browser()) {
            Site.login(client, "1001", "alpha1");
            // Waits for background script after login before the URL is requested directly with
            // page and topicId parameters.
            client.waitForBackgroundJavaScript(5000);
            HtmlPage page = client.getPage(Site.URL + "index.xhtml?page=plugins/helpdesk/helpdesk&topicId=1");
            assertTrue(page.getHtmlElementById("topicTitle").asNormalizedText().contains("Пропадает связь по вечерам"), page.asNormalizedText());
        }
    }

    /** A topic of another contract opens the list instead. */
    @Test
    void deepLinkToAnotherContractsTopicOpensTheList() throws Exception {
        try (WebClient client = Site.browser()) {
            Site.login(client, "1001", "alpha1");
            client.waitForBackgroundJavaScript(5000);
            HtmlPage page = client.getPage(Site.URL + "index.xhtml?page=plugins/helpdesk/helpdesk&topicId=4");
            // "Акт сверки" is the topic found on page 2 of contract 1002's list in the paging
            // test; it must not show for contract 1001, which gets its own list instead.
            assertFalse(page.asNormalizedText().contains("Акт сверки"));
            assertTrue(page.getHtmlElementById("topics").asNormalizedText().contains("Не прошёл платёж"));
        }
    }
}
