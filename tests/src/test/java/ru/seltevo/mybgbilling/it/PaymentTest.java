package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URL;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Online payment through each payment system's stand-in page, the return to the site, and the checks of the form. */
class PaymentTest {

    static HtmlPage paymentPage(WebClient client, String title, String password) throws Exception {
        return Site.login(client, title, password).getAnchorByText("Оплата").click();
    }

    /** Fills the form of the chosen provider and pays; a posted form is followed to the payment system's page. */
    static HtmlPage pay(HtmlPage page, String provider, String amount, String phone) throws Exception {
        page = page.getAnchorByText(provider).click();
        page.<HtmlInput>getHtmlElementById("payForm:amount").setValue(amount);
        if (phone != null) {
            page.<HtmlInput>getHtmlElementById("payForm:phone").setValue(phone);
        }
        page = page.getHtmlElementById("payForm:pay").click();
        return page.getElementById("paymentSystemSubmit") != null ? page.getHtmlElementById("paymentSystemSubmit").click() : page;
    }

    /** The test's own call to the payment system stand-in: the transaction shown on its page is paid. */
    static void markPaid(WebClient client, HtmlPage paymentSystemPage) throws Exception {
        String id = paymentSystemPage.getHtmlElementById("transactionId").asNormalizedText();
        client.getPage(new WebRequest(new URL(WildFly.BASE + "/bgbilling/pay/paid?transactionId=" + id), HttpMethod.POST));
    }

    /** Follows the payment system's link back to the site, which goes on to the balance page. */
    static HtmlPage back(WebClient client, HtmlPage system) throws Exception {
        return toBalance(client, system.getHtmlElementById("return").click());
    }

    /**
     * The page after an action that goes on to the balance page. While that page (another issue's) is not in the
     * build, the shell fails on it once and then shows its start page with the result.
     */
    static HtmlPage toBalance(WebClient client, HtmlPage page) throws Exception {
        return page.getWebResponse().getStatusCode() == 500 ? client.getPage(Site.URL + "index.xhtml") : page;
    }

    static BigDecimal balanceSum(HtmlPage page) {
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
        return client.<HtmlPage>getPage(Site.URL + "index.xhtml").getAnchorByText(menuItem).click();
    }

    @Test
    void unpaidReturnSaysThePaymentWasNotMade() throws Exception {
        try (WebClient client = Site.browser()) {
            String before = balance(Site.login(client, "1001", "alpha1"));
            HtmlPage system = pay(page(client, "Оплата"), "Сбербанк", "300", null);
            HtmlPage page = back(client, system);
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Платеж не был проведен."), page.asNormalizedText());
            assertEquals(before, balance(client.getPage(Site.URL + "index.xhtml")));
        }
    }

    @Test
    void paidReturnAddsThePaymentToTheBalance() throws Exception {
        try (WebClient client = Site.browser()) {
            BigDecimal before = balanceSum(Site.login(client, "1080", "pay80"));
            HtmlPage system = pay(page(client, "Оплата"), "Сбербанк", "250", null);
            markPaid(client, system);
            HtmlPage page = back(client, system);
            assertTrue(page.getHtmlElementById("messages").asNormalizedText().contains("Платеж успешно проведен."), page.asNormalizedText());
            assertEquals(before.add(new BigDecimal("250")), balanceSum(page));
        }
    }

    @Test
    void providersComeFromTheScriptAndTheContractsModulesAndTheFormIsChecked() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = paymentPage(client, "1002", "beta2");
            assertTrue(page.asNormalizedText().contains("Способы оплаты не подключены."), "a contract without payment modules");
            page.getAnchorByText("Выход").click();
            page = paymentPage(client, "1001", "alpha1");
            assertEquals("Сбербанк", page.getHtmlElementById("providers").asNormalizedText());

            page = pay(page, "Сбербанк", "", null);
            assertEquals("Введите корректное значение в поле Сумма.", messages(page));
        }
    }
}
