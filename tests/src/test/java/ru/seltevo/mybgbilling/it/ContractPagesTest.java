/*
 * Drives the contract pages in HtmlUnit, each test with its own WebClient closed through
 * try-with-resources. A test logs in through Site, follows a menu link by its text and works the
 * page through three helpers: clickInRow presses a button found by its row's text, select chooses
 * an option and returns the resulting page, and text flattens whitespace so tables compare as one
 * line. Most tests log in as contract 1001. The module activation test and the last part of the
 * bonus test use contract 1002.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;

/** The contract pages: status, tariff plans, tariff options, additional actions, module activation, bonuses. */
class ContractPagesTest {

    /** Clicks the link or button with the text in the table row that contains the row text. */
    private static HtmlPage clickInRow(HtmlPage page, String tableId, String row, String text) throws Exception {
        // Takes the first tr anywhere under the table whose text contains the row text. Inside it,
        // it takes a link whose text is exactly the given text, or an input whose value is. Both
        // strings go into single-quoted XPath literals, so they must not contain an apostrophe. A
        // row text that is part of an earlier row's text picks that row. When nothing matches,
        // getFirstByXPath gives null and the click throws a NullPointerException.
        HtmlElement element = page.getFirstByXPath("//table[@id='" + tableId + "']//tr[contains(., '" + row + "')]//*[(self::a and .='" + text
                + "') or (self::input and @value='" + text + "')]");
        return element.click();
    }

    private static HtmlPage select(HtmlPage page, String id, String option) {
        // setSelected returns the page in effect after the select's change handling, and that page
        // is what callers go on with; the cast assumes it is HTML. A missing option text makes
        // getOptionByText throw.
        HtmlSelect select = page.getHtmlElementById(id);
        return (HtmlPage) select.getOptionByText(option).setSelected(true);
    }

    /** The text of the element, cells and lines joined by single spaces. */
    private static String text(HtmlPage page, String id) {
        // Collapsing every whitespace run lets the cells and lines of a table be compared as one
        // spaced line. The history check relies on this, with the header words and then the first
        // entry.
        return page.getHtmlElementById(id).asNormalizedText().replaceAll("\\s+", " ");
    }

    @Test
    void statusChangeIsAskedToConfirmDeclinedThenConfirmed() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Статус договора").click();
            // The history must already show a suspension before anything changes.
            assertTrue(text(page, "status-history").contains("Приостановлен 15."), page.asNormalizedText());
            page.<HtmlInput>getHtmlElementById("statusForm:date").setValue("01.01.2020");
            page.<HtmlInput>getHtmlElementById("statusForm:comment").setValue("Командировка");
            // The first click does not change the status: it asks for confirmation and states the
            // monthly cost of a suspension. Answering no leaves the history without the new
            // comment.
            page = page.getHtmlElementById("statusForm:change").click();
            assertEquals("Приостановка стоит 50 руб. в месяц. Приостановить договор?", text(page, "status-message"));
            page = page.getHtmlElementById("statusForm:no").click();
            assertFalse(text(page, "status-history").contains("Командировка"), "declined: nothing changed");

            // The date is entered again for the confirmed pass. The comment field is not refilled
            // and is not checked afterwards.
            page.<HtmlInput>getHtmlElementById("statusForm:date").setValue("01.01.2020");
            page = page.getHtmlElementById("statusForm:change").click();
            page = page.getHtmlElementById("statusForm:yes").click();
            // a date before today is moved to today
            String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy"));
            assertEquals("Статус «Приостановлен» установлен с " + today, text(page, "status-message"));
            // The history is newest first, with the new suspension right after the header words.
            // today comes from the test machine's clock, so it must agree with the day the site
            // uses.
            assertTrue(text(page, "status-history").startsWith("Статус С По Комментарий Приостановлен " + today), text(page, "status-history"));
        }
    }

    @Test
    void tariffPlanIsChangedFromAnOfferedDateAndTheChangeCancelled() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Тарифные планы").click();
            // Cancelling can be refused for a particular plan; here it is the operator's gift
            // plan.
            page = clickInRow(page, "tariffs", "Подарок оператора", "Отменить");
            assertTrue(text(page, "messages").contains("Данный тарифный план нельзя отменить."), page.asNormalizedText());

            // Changing a plan takes two steps: pick the new plan, then one of the offered start
            // dates. The second date is the one chosen.
            page = clickInRow(page, "tariffs", "Домашний 100", "Сменить");
            page = select(page, "tariffChangeForm:plan", "Домашний 500");
            page = page.getHtmlElementById("tariffChangeForm:next").click();
            HtmlSelect dates = page.getHtmlElementById("tariffChangeForm:date");
            assertEquals(2, dates.getOptionSize(), "the first days of the next two months");
            page = (HtmlPage) dates.getOption(1).setSelected(true);
            page = page.getHtmlElementById("tariffChangeForm:apply").click();
            assertTrue(text(page, "tariffs").contains("Домашний 500"), page.asNormalizedText());

            // The newly scheduled plan is cancelled from its own row, which removes it from the
            // table.
            page = clickInRow(page, "tariffs", "Домашний 500", "Отменить");
            assertFalse(text(page, "tariffs").contains("Домашний 500"), page.asNormalizedText());
        }
    }

    @Test
    void tariffOptionsAreListedAndFilteredActivatedDeactivatedAndReactivated() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Тарифные опции").click();
            // The available list leaves out the already active Турбо, and it also leaves out
            // Статический IP.
            assertTrue(text(page, "active-options").contains("Турбо"));
            assertTrue(text(page, "history-options").contains("Антивирус На год"));
            String available = text(page, "available-options");
            assertTrue(available.contains("Антивирус") && !available.contains("Статический IP") && !available.contains("Турбо"), available);
            // The filter takes effect through the show button; with Кинозал chosen, Антивирус
            // drops out.
            page = select(page, "optionsForm:filter", "Кинозал");
            page = page.getHtmlElementById("optionsForm:show").click();
            assertFalse(text(page, "available-options").contains("Антивирус"), "the filter keeps one title");

            page = select(page, "optionsForm:filter", "Все");
            // The filter goes back to «Все» and the list is shown again, so that Антивирус is once
            // more among the available rows.
            page = clickInRow(page.getHtmlElementById("optionsForm:show").click(), "available-options", "Антивирус", "Подключить");
            // The activation form's mode select has no fixed id, so it is taken as the first
            // select inside activateForm. The mode is chosen by its full text, including the 0.00
            // price.
            HtmlSelect mode = page.getFirstByXPath("//form[@id='activateForm']//select");
            page = (HtmlPage) mode.getOptionByText("Пробная неделя: 0.00 руб.").setSelected(true);
            page = page.getHtmlElementById("activateForm:apply").click();
            assertTrue(text(page, "messages").contains("Тарифная опция успешно активирована"), page.asNormalizedText());
            assertTrue(text(page, "active-options").contains("Антивирус Пробная неделя"));

            // A deactivated Турбо must then have a «Подключить снова» button in the history table,
            // and that button puts it back among the active options.
            page = clickInRow(page, "active-options", "Турбо", "Отключить");
            assertTrue(text(page, "messages").contains("Тарифная опция успешно деактивирована"));
            page = clickInRow(page, "history-options", "Турбо", "Подключить снова");
            assertTrue(text(page, "messages").contains("Тарифная опция успешно реактивирована"));
            assertTrue(text(page, "active-options").contains("Турбо"));
        }
    }

    @Test
    void bonusOnlyOptionIsRefusedForMoneyAndActivatedWithBonuses() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Тарифные опции").click();
            // Кинозал's row shows its price, its bonus limit and the bonus-only mark in one line,
            // which text makes comparable as a single string.
            assertTrue(text(page, "available-options").contains("Кинозал Фильмы на неделю На неделю: 50.00 руб. (до 50.00 RUB бонусами); Только за бонусы"),
                    text(page, "available-options"));
            page = clickInRow(page, "available-options", "Кинозал", "Подключить");
            // Applying without the bonuses box is refused with the form still open, so the
            // checkbox can be found on the returned page.
            page = page.getHtmlElementById("activateForm:apply").click();
            assertTrue(text(page, "messages").contains("Активация данной тарифной опции возможна только бонусами!"), page.asNormalizedText());

            page.<HtmlCheckBoxInput>getHtmlElementById("activateForm:bonuses").setChecked(true);
            page = page.getHtmlElementById("activateForm:apply").click();
            assertTrue(text(page, "messages").contains("Тарифная опция с использованием бонусов успешно активирована"), page.asNormalizedText());
            assertTrue(text(page, "active-options").contains("Кинозал"));
        }
    }

    @Test
    void additionalActionRunsAndShowsItsResult() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Дополнительные действия").click();
            assertFalse(text(page, "actions").contains("Подключить Интернет"), "module activation actions are not listed");
            page = clickInRow(page, "actions", "Вызов мастера", "Выполнить");
            // The result names the action and the contract number. After OK, getElementById is
            // used because it gives null for a missing id, where getHtmlElementById throws.
            assertEquals("«Вызов мастера» выполнено для договора 1001", text(page, "result-message"));
            page = page.getHtmlElementById("actionsForm:ok").click();
            assertNull(page.getElementById("result-message"));
        }
    }

    @Test
    void missingModuleIsActivatedFromTheMenuAndItsPageOpened() throws Exception {
        try (WebClient client = Site.browser()) {
            // For contract 1002 the Internet menu link opens an activation page, whose own actions
            // table holds «Подключить Интернет».
            HtmlPage page = Site.login(client, "1002", "beta2").getAnchorByText("Интернет").click();
            assertTrue(page.asNormalizedText().contains("Подключение услуги «Интернет»"), page.asNormalizedText());
            page = clickInRow(page, "activate-actions", "Подключить Интернет", "Выполнить");
            assertEquals("«Подключить Интернет» выполнено для договора 1002: модуль Интернет подключён", text(page, "result-message"));
            page = page.getHtmlElementById("activateModuleForm:finish").click();
            // the module's own page (modules/inet/inet) instead of its activation page
            assertNull(page.getElementById("activateModuleForm"), page.asNormalizedText());
            assertTrue(page.getHtmlElementById("page-wrapper").asNormalizedText().contains("Интернет"), page.asNormalizedText());
        }
    }

    @Test
    void bonusesShowBalancePaymentsAndSpendingsWithTypeTitles() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Бонусы").click();
            assertEquals("100", text(page, "bonus-not-active"));
            assertTrue(text(page, "bonus-balances").contains("200"), page.asNormalizedText());
            assertTrue(text(page, "bonus-payments").contains("Бонус за стаж") && text(page, "bonus-payments").contains("За автоплатёж"));
            // Charges are shown with the title of their type, so the 80 spent reads together with
            // «Тарифные опции».
            assertTrue(text(page, "bonus-charges").contains("80 Тарифные опции"), page.asNormalizedText());
        }
        // A separate browser is opened so the 1002 login does not reuse the 1001 session. A
        // contract outside the bonus programme gets only the bonus-off text.
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1002", "beta2").getAnchorByText("Бонусы").click();
            assertEquals("Договор не участвует в бонусной программе", text(page, "bonus-off"));
        }
    }
}
