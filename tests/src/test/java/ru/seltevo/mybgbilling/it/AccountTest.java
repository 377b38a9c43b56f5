package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;

/**
 * The account pages: balance, credit limit, sub-contracts and distributing money to them, notes, contract cards,
 * parameters, password and the terms confirmation.
 */
class AccountTest {

    /**
     * Collapses every run of whitespace to one space, so assertions can compare the text of a
     * table or block as a single line.
     */
    private static String text(HtmlPage page, String id) {
        return page.getHtmlElementById(id).asNormalizedText().replaceAll("\\s+", " ");
    }

    private static HtmlPage set(HtmlPage page, String id, String value) throws Exception {
        page.<HtmlInput>getHtmlElementById(id).setValue(value);
        return page;
    }

    private static HtmlPage click(HtmlPage page, String id) throws Exception {
        return page.getHtmlElementById(id).click();
    }

    /** The input of the parameter form whose id ends with the suffix. */
    private static HtmlPage field(HtmlPage page, String suffix, String value) {
        // XPath 1.0 has no ends-with, so this compares the last suffix.length() characters. For
        // ":text" (5 characters) it takes the substring from position string-length - 4, which in
        // 1-based XPath is the last five. The suffix is put inside quotes, so it must not contain
        // a single quote.
        page.<HtmlInput>getFirstByXPath("//form[@id='parameterForm']//input[substring(@id, string-length(@id) - " + (suffix.length() - 1) + ") = '" + suffix + "']")
                .setValue(value);
        return page;
    }

    /** Clicks the element with the id suffix in the row of the table that contains the text. */
    private static HtmlPage clickInRow(HtmlPage page, String table, String row, String id) throws Exception {
        // The row matches when any of its text contains the given text, and the first matching
        // element is clicked. If nothing matches, element is null and click throws.
        HtmlElement element = page.getFirstByXPath("//table[@id='" + table + "']//tr[contains(., '" + row + "')]//*[contains(@id, ':" + id + "')]");
        return element.click();
    }

    @Test
    void balanceOfTheChosenMonth() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.menu(client, "1001", "alpha1", "Баланс");
            assertTrue(text(page, "payments").contains("450 Банковская карта Онлайн"), text(page, "payments"));

            // The month field takes MM.yyyy, so March of a year gives "03." followed by that year.
            String lastMonth = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("MM.yyyy"));
            page = click(set(page, "balanceForm:month", lastMonth), "balanceForm:show");
            // The figures add up as 200 + 500 - 150 - 400 = 150.
            assertEquals("Входящий остаток 200 Платежи 500 Расходы 150 Наработка 400 Исходящий остаток 150", text(page, "balance"));
            assertTrue(text(page, "charges").contains("150 Разовая услуга Выезд мастера"), text(page, "charges"));
            assertTrue(text(page, "accounts").contains("Абонентская плата 400"), text(page, "accounts"));

            // a month that cannot be read gives the current one
            page = click(set(page, "balanceForm:month", "нояб"), "balanceForm:show");
            // The unreadable month shows the same payment as the first view of the page.
            assertTrue(text(page, "payments").contains("450 Банковская карта Онлайн"), page.asNormalizedText());
        }
    }

    @Test
    void limitIsLoweredWithinItsBounds() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.menu(client, "1001", "alpha1", "Кредитный лимит");
            assertEquals("-100", text(page, "limit"));
            String lastMonth = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("MM.yyyy"));
            page = click(set(page, "limitForm:month", lastMonth), "limitForm:show");
            assertTrue(text(page, "movements").contains("200 -300 Понижение на 7 дн."), text(page, "movements"));
            page = click(set(page, "limitForm:month", ""), "limitForm:show");
            // An empty month comes back filled with the current month. "LLLL" is the stand-alone
            // Russian month name, followed by the year.
            assertEquals(YearMonth.now().format(DateTimeFormatter.ofPattern("LLLL yyyy", new Locale("ru"))),
                    page.<HtmlInput>getHtmlElementById("limitForm:month").getValue(), "an empty month gives the current one");

            page = click(page, "limitForm:begin");
            page = click(page, "limitForm:apply");
            // Applying with no amount entered is refused before the bounds are checked.
            assertEquals("Введите корректное значение суммы пополнения.", text(page, "messages"));
            page = click(set(set(page, "limitForm:amount", "600"), "limitForm:days", "5"), "limitForm:apply");
            // 600 is over the allowed maximum of 500.
            assertTrue(text(page, "messages").contains("Сумма больше допустимой: 500"), text(page, "messages"));
            page = click(set(set(page, "limitForm:amount", "100"), "limitForm:days", "0"), "limitForm:apply");
            // Days must be between 1 and 10, so 0 is refused.
            assertEquals("Срок должен быть от 1 до 10 дней", text(page, "messages"));
            // a negative sum counts as its size
            page = click(set(set(page, "limitForm:amount", "-200"), "limitForm:days", "5"), "limitForm:apply");
            assertEquals("Лимит был успешно понижен.", text(page, "messages"));
            // The limit goes from -100 to -300, lower by the 200 entered as -200.
            assertEquals("-300", text(page, "limit"));
        }
    }

    @Test
    void subContractsAreVisitedAndLeft() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.menu(client, "1003", "gamma3", "Субдоговоры");
            assertTrue(text(page, "subContracts").contains("1003-1 Сидоров: дача СНТ «Берёзка», уч. 12"), page.asNormalizedText());
            page = clickInRow(page, "subContracts", "1003-1", "go");
            assertEquals("1003-1", text(page, "contract-title"));

            // Going back to the parent contract and logging in again both leave the session on
            // 1003.
            page = click(page, "navbar-top-links-form:superContract");
            assertEquals("1003", text(page, "contract-title"));
            page = click(page, "navbar-top-links-form:relogin");
            assertEquals("1003", text(page, "contract-title"));
        }
    }

    @Test
    void moneyIsDistributedToSubContracts() throws Exception {
        // Two WebClients keep separate cookies, so they are two independent sessions of the same
        // contract.
        try (WebClient client = Site.browser(); WebClient other = Site.browser()) {
            // another session of the contract, logged in before the money moves
            HtmlPage otherPage = Site.login(other, "1003", "gamma3");
            // Lets the other session's login page finish its scripts before this session moves the
            // money.
            other.waitForBackgroundJavaScript(5000);
            HtmlPage page = click(Site.menu(client, "1003", "gamma3", "Субдоговоры"), "subContractsForm:distribute");
            assertEquals("2500", text(page, "balance"));
            page = click(page, "distributeForm:distribute");
            assertEquals("Укажите суммы для распределения.", text(page, "messages"));

            page.<HtmlInput>getFirstByXPath("//table[@id='subContracts']//tr[contains(., '1003-1')]//input").setValue("300");
            page.<HtmlInput>getFirstByXPath("//table[@id='subContracts']//tr[contains(., '1003-2')]//input").setValue("200");
            page = click(page, "distributeForm:distribute");
            // 2500 - 300 - 200 = 2000 remains on the parent contract.
            assertEquals("2000", text(page, "balance"));
            String subContracts = text(page, "subContracts");
            assertTrue(subContracts.contains("1003-1 Сидоров: дача 300") && subContracts.contains("1003-2 Сидоров: гараж 200"), subContracts);

            // the balance page opened from the other session's menu shows the money gone
            otherPage = otherPage.getAnchorByText("Баланс").click();
            // The other session reads the balance again after the transfer, not from what it
            // loaded at login.
            assertTrue(text(otherPage, "balance").endsWith("Исходящий остаток 2000"), text(otherPage, "balance"));
        }
    }

    @Test
    void notesShowOnlyThoseForTheCustomer() throws Exception {
        try (WebClient client = Site.browser()) {
            String notes = text(Site.menu(client, "1001", "alpha1", "Заметки"), "notes");
            assertTrue(notes.contains("Подключение Кабель проложен по подъезду.") && notes.contains("Скидка"), notes);
            // A note meant for operators must not be listed for the customer.
            assertFalse(notes.contains("Для операторов"), notes);
        }
    }

    @Test
    void contractCardIsDownloadedAsPdf() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.menu(client, "1001", "alpha1", "Карточки договора");
            assertEquals(2, page.getHtmlElementById("cards").getElementsByTagName("li").size());
            Page file = page.getAnchorByText("Карточка абонента").click();
            assertTrue(file.getWebResponse().getResponseHeaderValue("Content-Disposition").contains(".pdf"));
            // Every PDF file starts with the bytes "%PDF".
            assertTrue(file.getWebResponse().getContentAsString().startsWith("%PDF"));
        }
    }

    @Test
    void parametersOfEachTypeAreEditedWhereTheCustomerMayWrite() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.menu(client, "1003", "gamma3", "Параметры");
            page = clickInRow(page, "parameters", "ФИО", "edit");
            // The full-name parameter cannot be written by the customer, so its edit is refused.
            assertEquals("Данный параметр редактировать запрещено.", text(page, "messages"));

            page = clickInRow(page, "parameters", "Адрес", "edit");
            page = click(field(page, ":text", "г. Уфа, ул. Мира, д. 3"), "parameterForm:save");
            page = clickInRow(page, "parameters", "Тип подключения", "edit");
            // Takes the first select on the page, so the edit form must be the first place one
            // appears.
            page.<HtmlSelect>getFirstByXPath("//select").getOptionByText("Радио").setSelected(true);
            page = click(page, "parameterForm:save");
            page = clickInRow(page, "parameters", "Дата рождения", "edit");
            page = click(field(page, ":date", "01.02.1990"), "parameterForm:save");
            page = clickInRow(page, "parameters", "Получать рассылку", "edit");
            // Takes the first checkbox on the page, for the same reason as the select above.
            page.<HtmlCheckBoxInput>getFirstByXPath("//input[@type='checkbox']").setChecked(true);
            page = click(page, "parameterForm:save");
            page = clickInRow(page, "parameters", "Телефон", "edit");
            page = click(field(page, ":contact", "+7 (917) 555-66-77"), "parameterForm:save");

            String parameters = text(page, "parameters");
            // Each value is read back from the table after its own save, which proves that every
            // save took effect.
            for (String value : new String[] {"Адрес г. Уфа, ул. Мира, д. 3", "Тип подключения Радио", "Дата рождения 01.02.1990",
                    "Получать рассылку true", "Телефон +7 (917) 555-66-77"}) {
                assertTrue(parameters.contains(value), parameters);
            }
        }
    }

    @Test
    void passwordIsChangedOnlyWithTheOldOneAndTwoEqualNewOnes() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.menu(client, "1003-2", "sub32", "Смена пароля");
            page = click(set(set(set(page, "passwordForm:oldPassword", "wrong"), "passwordForm:newPassword", "new32"), "passwordForm:newPassword2", "new32"),
                    "passwordForm:changePassword");
            assertEquals("Неверно введен старый пароль!", text(page, "passwordForm:oldPasswordMessage"));
            page = click(set(set(set(page, "passwordForm:oldPassword", "sub32"), "passwordForm:newPassword", "new32"), "passwordForm:newPassword2", "new33"),
                    "passwordForm:changePassword");
            assertEquals("Пароли не совпадают!", text(page, "passwordForm:newPassword2Message"));
            page = click(set(set(set(page, "passwordForm:oldPassword", "sub32"), "passwordForm:newPassword", ""), "passwordForm:newPassword2", ""),
                    "passwordForm:changePassword");
            // An empty new password is refused. Only the presence of a message is checked, not its
            // text.
            assertFalse(text(page, "passwordForm:newPasswordMessage").isEmpty());
            // the contract's mode does not allow lowering its limit
            page = click(page.getAnchorByText("Кредитный лимит").click(), "limitForm:begin");
            assertEquals("Возможность понижения лимита заблокирована", text(page, "messages"));

            page = page.getAnchorByText("Смена пароля").click();
            page = click(set(set(set(page, "passwordForm:oldPassword", "sub32"), "passwordForm:newPassword", "new32"), "passwordForm:newPassword2", "new32"),
                    "passwordForm:changePassword");
            assertEquals("Пароль успешно изменен!", text(page, "messages"));
        }
        // A fresh client has no session, so logging in with new32 proves the change was kept by
        // the billing.
        try (WebClient client = Site.browser()) {
            assertEquals("1003-2", text(Site.login(client, "1003-2", "new32"), "contract-title"));
        }
    }

    @Test
    void termsAreAskedOnEveryPageUntilAccepted() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1004", "delta4");
            assertTrue(page.getUrl().toString().endsWith("confirm.xhtml"), page.getUrl().toString());
            page = click(page, "confirmForm:submit");
            // Asking for another page directly still sends the user back to the terms.
            page = client.getPage(Site.URL + "index.xhtml");
            assertTrue(page.getUrl().toString().endsWith("confirm.xhtml"), "not accepted yet");

            page.<HtmlCheckBoxInput>getHtmlElementById("confirmForm:confirm").setChecked(true);
            page = click(page, "confirmForm:submit");
            assertEquals("1004", text(page, "contract-title"));
            page = page.getAnchorByText("Параметры").click();
            // The acceptance is stored as a contract parameter.
            assertTrue(text(page, "parameters").contains("С договором ознакомлен true"));
        }
    }
}
