/*
 * Integration tests cover online payment in contract sessions: starting a transaction with each
 * provider, returning to the site paid or unpaid, the checks of the payment form, recent
 * transactions, autopayment and prepaid cards. The helpers chain together. paymentPage logs in and
 * opens the payment menu, and pay fills and submits a provider's form and follows on to the
 * payment system's page. markPaid posts the payment directly, and back follows the return link
 * through toBalance. Balances are read from the header with balance and balanceSum, so sums can be
 * compared before and after.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Set;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;

/** Online payment through each payment system's stand-in page, the return to the site, and the checks of the form. */
class PaymentTest {

    static HtmlPage paymentPage(WebClient client, String title, String password) throws Exception {
        // Opens the payment page through the menu link of the page Site.login returns.
        return Site.login(client, title, password).getAnchorByText("Оплата").click();
    }

    /** Fills the form of the chosen provider and pays; a posted form is followed to the payment system's page. */
    static HtmlPage pay(HtmlPage page, String provider, String amount, String phone) throws Exception {
        page = page.getAnchorByText(provider).click();
        page.<HtmlInput>getHtmlElementById("payForm:amount").setValue(amount);
        // Only callers passing a phone fill that field. Null leaves the field untouched, while an
        // empty string submits it blank.
        if (phone != null) {
            page.<HtmlInput>getHtmlElementById("payForm:phone").setValue(phone);
        }
        page = page.getHtmlElementById("payForm:pay").click();
        // An accepted form yields a page with the paymentSystemSubmit button, which is clicked to
        // reach the payment system. A refused form has no such button and is returned as it is,
        // with its messages.
        return page.getElementById("paymentSystemSubmit") != null ? page.getHtmlElementById("paymentSystemSubmit").click() : page;
    }

    /** The test's own call to the payment system stand-in: the transaction shown on its page is paid. */
    static void markPaid(WebClient client, HtmlPage paymentSystemPage) throws Exception {
        String id = paymentSystemPage.getHtmlElementById("transactionId").asNormalizedText();
        // A POST straight to the server, outside the site's pages, so the transaction counts as
        // paid before the return. The response is ignored.
        client.getPage(new WebRequest(new URL(WildFly.BASE + "/bgbilling/pay/paid?transactionId=" + id), HttpMethod.POST));
    }

    /** Follows the payment system's link back to the site, which goes on to the balance page. */
    static HtmlPage back(WebClient client, HtmlPage system) throws Exception {
        // The return link must be followed in the same client, so the session that began the
        // transaction is the one that ends it.
        return toBalance(client, system.getHtmlElementById("return").click());
    }

    /**
     * The page after an action that goes on to the balance page. While that page (another issue's) is not in the
     * build, the shell fails on it once and then shows its start page with the result.
     */
    static HtmlPage toBalance(WebClient client, HtmlPage page) throws Exception {
        // Only status 500 triggers the reload; any other page, with its messages, is returned
        // unchanged.
        return page.getWebResponse().getStatusCode() == 500 ? client.getPage(Site.URL + "index.xhtml") : page;
    }

    static BigDecimal balanceSum(HtmlPage page) {
        // Keeps digits, commas, dots and minus, then turns the comma into a dot and drops a
        // trailing dot. For example, "Баланс: 200,00 руб." becomes "200,00.", then "200.00.", then
        // 200.00.
        return new BigDecimal(balance(page).replaceAll("[^0-9,.-]", "").replace(',', '.').replaceAll("\\.$", ""));
    }

    static String messages(HtmlPage page) {
        return page.getHtmlElementById("messages").asNormalizedText();
    }

    static String balance(HtmlPage page) {
        return page.getHtmlElementById("navbar-top-links-form:balance-dropdown").asNormalizedText();
    }

    /** The page of the menu item, from a fresh page of the site. */
    static HtmlPage page(WebClient client, String menuItem) throws Exception {
        // Starting from index.xhtml lets a menu item be opened from any state, such as after the
        // payment system's page.
        return client.<HtmlPage>getPage(Site.URL + "index.xhtml").getAnchorByText(menuItem).click();
    }

    /** The autopayment form of the provider, through its "Автоплатёж" button on the payment page. */
    static HtmlPage autopayment(HtmlPage page, String provider) throws Exception {
        // Two clicks: the provider's link opens its form, whose autopayment button then opens the
        // autopayment form.
        return page.getAnchorByText(provider).<HtmlPage>click().getHtmlElementById("payForm:autopayment").click();
    }

    @Test
    void everyProviderStartsItsOwnTransaction() throws Exception {
        // Each entry is a provider title and the phone to type, or null where no phone is typed.
        String[][] providers = {{"AGR", "79170001122"}, {"Альфа-Банк", null}, {"Assist", null}, {"BVCom", null}, {"ChronoPay", null},
            {"Moneta", null}, {"PayMaster", null}, {"PayOnline", null}, {"ПСБ", null}, {"Qiwi", "79170001122"}, {"Robokassa", null},
            {"Сбербанк", null}, {"Тинькофф", null}, {"Uniteller", null}, {"Vepay", null}, {"ЮMoney", null}};
        try (WebClient client = Site.browser()) {
            HtmlPage page = paymentPage(client, "1001", "alpha1");
            for (String[] provider : providers) {
                HtmlPage system = pay(page, provider[0], "123", provider[1]);
                // Where the page lacks a provider element, the whole page text is compared, so a
                // failure shows which page was reached.
                assertEquals(provider[0], system.getElementById("provider") != null ? system.getElementById("provider").asNormalizedText() : system.asNormalizedText());
                assertEquals("123", system.getHtmlElementById("amount").asNormalizedText());
                // Back to the site before the next provider, since pay looks for the provider's
                // link on the page it is given.
                page = client.getPage(Site.URL + "index.xhtml");
            }
        }
    }

    @Test
    void unpaidReturnSaysThePaymentWasNotMade() throws Exception {
        try (WebClient client = Site.browser()) {
            String before = balance(Site.login(client, "1001", "alpha1"));
            HtmlPage system = pay(page(client, "Оплата"), "Сбербанк", "300", null);
            HtmlPage page = back(client, system);
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Платеж не был проведен."), page.asNormalizedText());
            // Compared as text, so an unpaid return must leave the header balance exactly as it
            // was.
            assertEquals(before, balance(client.getPage(Site.URL + "index.xhtml")));
        }
    }

    @Test
    void paidReturnAddsThePaymentToTheBalance() throws Exception {
        try (WebClient client = Site.browser()) {
            BigDecimal before = balanceSum(Site.login(client, "1080", "pay80"));
            HtmlPage system = pay(page(client, "Оплата"), "Тинькофф", "250", null);
            // another provider chosen before paying: the return still ends the transaction with the one that began it
            page(client, "Оплата").getAnchorByText("Robokassa").click();
            markPaid(client, system);
            HtmlPage page = back(client, system);
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Платеж успешно проведен."), page.asNormalizedText());
            // An exact sum: a balance of 200.00 before must read 450.00 after, so one payment of
            // 250 was added and nothing more.
            assertEquals(before.add(new BigDecimal("250")), balanceSum(page));
        }
    }

    @Test
    void providersComeFromTheScriptAndTheContractsModulesAndTheFormIsChecked() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = paymentPage(client, "1002", "beta2");
            assertTrue(page.asNormalizedText().contains("Способы оплаты не подключены."), "a contract without payment modules");
            // Contract 1002 shows only a notice. Logging out before the next login lets the same
            // client switch contracts.
            page.getAnchorByText("Выход").click();
            page = paymentPage(client, "1001", "alpha1");
            // Provider titles come one per line, so these two must be adjacent and in this order.
            assertTrue(page.getHtmlElementById("providers").asNormalizedText().contains("ChronoPay\nMoneta"), "ChronoPay from the script among the installed modules");
            assertEquals("", page.getAnchorByText("Сбербанк").<HtmlPage>click().<HtmlInput>getHtmlElementById("payForm:amount").getValue());

            // Each refused form returns the form with its message instead of the payment system's
            // page: an empty amount, a blank phone, then a malformed phone.
            page = pay(page, "Сбербанк", "", null);
            assertEquals("Введите корректное значение в поле Сумма.", messages(page));
            page = pay(page, "Qiwi", "100", "");
            assertEquals("Укажите номер телефона.", messages(page));
            page = pay(page, "Qiwi", "100", "+7 917 000");
            assertEquals("Укажите корректный номер телефона.", messages(page));

            // the item's payment types, also after its provider alone was opened
            page = page.getAnchorByText("ЮMoney").<HtmlPage>click().getAnchorByText("ЮMoney: кошелёк или карта").click();
            page.<HtmlInput>getHtmlElementById("payForm:amount").setValue("100");
            page = page.getHtmlElementById("payForm:pay").click();
            // An item submitted without its payment type chosen is refused.
            assertEquals("Укажите корректный тип платежа.", messages(page));
            // the provider chosen after the item: the provider alone
            page = page.getAnchorByText("ЮMoney").click();
            assertEquals("ЮMoney", page.getHtmlElementById("providerTitle").asNormalizedText());
            assertNull(page.getElementById("payForm:paymentType"));
            page = page.getAnchorByText("ЮMoney: кошелёк или карта").click();
            // With the type chosen the transaction starts, and the payment system's page echoes
            // that type.
            page.<HtmlSelect>getHtmlElementById("payForm:paymentType").setSelectedAttribute("AC", true);
            page = page.getHtmlElementById("payForm:pay").click();
            page = page.getHtmlElementById("paymentSystemSubmit").click();
            assertEquals("AC", page.getHtmlElementById("paymentType").asNormalizedText());
        }
    }

    @Test
    void recentTransactionsOfTheProviderAreListed() throws Exception {
        try (WebClient client = Site.browser()) {
            // The transaction is started and left unpaid in the first session.
            HtmlPage system = pay(paymentPage(client, "1001", "alpha1"), "Moneta", "77", null);
            String id = system.getHtmlElementById("transactionId").asNormalizedText();
            // A second client is a separate session of the same contract, so the list it sees
            // comes from the server.
            try (WebClient other = Site.browser()) {
                HtmlPage page = paymentPage(other, "1001", "alpha1").getAnchorByText("Moneta").click();
                String list = page.getHtmlElementById("recentTransactions").asNormalizedText();
                // (?s) lets .* span lines. The row must hold the id, then 77,00 or 77.00 rubles,
                // then the unpaid status.
                assertTrue(list.matches("(?s).*\\b" + id + "\\s+77[.,]00 руб\\.\\s+не оплачен.*"), list);
            }
        }
    }

    @Test
    void autopaymentIsCheckedStartedShownAndCancelled() throws Exception {
        try (WebClient client = Site.browser()) {
            // entered through the provider's button on the payment page, with the limits of the provider's modes;
            // no menu item of that title, and no prepaid cards, which have no autopayment
            HtmlPage page = autopayment(Site.login(client, "1080", "pay80").getAnchorByText("Оплата").click(), "Сбербанк");
            assertTrue(page.getAnchors().stream().map(HtmlAnchor::asNormalizedText).noneMatch(Set.of("Автоплатёж", "Карты оплаты")::contains),
                    page.asNormalizedText());
            // The form states the mode's limit, at most 1000, before any sums are typed.
            assertTrue(page.getHtmlElementById("autopaymentForm").asNormalizedText().contains("≤ 1000"), page.asNormalizedText());
            page.<HtmlInput>getHtmlElementById("autopaymentForm:autoModeDaySum").setValue("1500");
            page.<HtmlInput>getHtmlElementById("autopaymentForm:autoModeWeekSum").setValue("3000");
            page.<HtmlInput>getHtmlElementById("autopaymentForm:autoModeMonthSum").setValue("10000");
            // A day sum of 1500 is over the 1000 limit, so the daily-limit message comes back on a
            // page with status 200.
            page = page.getHtmlElementById("autopaymentForm:apply").click();
            assertEquals(200, page.getWebResponse().getStatusCode());
            assertEquals("Сумма дневного лимита должна быть не более 1000.", messages(page));
            // each provider's own modes: none for AGR, Moneta and Assist
            for (String provider : new String[] {"AGR", "Альфа-Банк", "Moneta", "Тинькофф", "Assist", "Сбербанк"}) {
                // The list ends with the provider used below, so after the loop the page holds
                // that provider's autopayment form.
                page = page.getAnchorByText(provider).click();
                assertEquals(Set.of("Альфа-Банк", "Тинькофф", "Сбербанк").contains(provider), page.getElementById("autopaymentForm") != null, provider);
            }

            // Option 1 of the mode group is the weekly mode, as the summary later confirms. Day 8
            // is refused and day 3 is accepted.
            page.<HtmlInput>getHtmlElementById("autopaymentForm:mode:1").click();
            page.<HtmlInput>getHtmlElementById("autopaymentForm:weekModeDay").setValue("8");
            page = page.getHtmlElementById("autopaymentForm:apply").click();
            assertEquals("Укажите корректный день недели!", messages(page));
            page.<HtmlInput>getHtmlElementById("autopaymentForm:weekModeDay").setValue("3");
            page.<HtmlInput>getHtmlElementById("autopaymentForm:weekModeSum").setValue("150");
            // A valid weekly setup starts a payment as pay does and lands on the payment system's
            // page, which is then marked paid and returned from.
            HtmlPage system = page.getHtmlElementById("autopaymentForm:apply").click();
            markPaid(client, system);
            assertTrue(messages(back(client, system)).contains("Платеж успешно проведен."));

            page = autopayment(page(client, "Оплата"), "Сбербанк");
            assertEquals("Подключён автоплатёж: Еженедельно, День 3, 150", page.getHtmlElementById("currentAutopayment").asNormalizedText());
            // Deactivating removes the summary, leaving the contract without autopayment.
            page = page.getHtmlElementById("currentAutopaymentForm:deactivate").click();
            assertFalse(page.asNormalizedText().contains("Подключён автоплатёж"));
        }
    }

    @Test
    void prepaidCardTopsUpAndAWrongPinIsRefused() throws Exception {
        try (WebClient client = Site.browser()) {
            BigDecimal before = balanceSum(Site.login(client, "1080", "pay80"));
            HtmlPage page = page(client, "Оплата").getAnchorByText("Карты оплаты").click();
            // A known card number with the wrong PIN is refused with a message naming both the
            // number and the PIN.
            page.<HtmlInput>getHtmlElementById("cardForm:number").setValue("1000200030004001");
            page.<HtmlInput>getHtmlElementById("cardForm:pin").setValue("9999");
            page = page.getHtmlElementById("cardForm:activate").click();
            assertEquals("Неверный номер карты или PIN-код.", messages(page));
            page.<HtmlInput>getHtmlElementById("cardForm:pin").setValue("1111");
            // The right PIN tops up the balance by 300, and the action goes on toward the balance
            // page, so the result passes through toBalance.
            page = toBalance(client, page.getHtmlElementById("cardForm:activate").click());
            assertEquals(before.add(new BigDecimal("300")), balanceSum(page));
        }
    }
}
