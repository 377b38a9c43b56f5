package ru.seltevo.mybgbilling.it;

import org.htmlunit.BrowserVersion;
import org.htmlunit.NicelyResynchronizingAjaxController;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;

/** A browser on the site (HtmlUnit, scripts on), asking for Russian pages as a customer's browser here would. */
final class Site {

    static final String URL = WildFly.BASE + "/mybgbilling/";

    private Site() {}

    static WebClient browser() throws Exception {
        // WildFly.start() runs before a browser is made, so the first page request reaches a
        // running server.
        WildFly.start();
        WebClient client = new WebClient(BrowserVersion.FIREFOX);
        // Russian pages, which all the tests' texts and messages are written in.
        client.addRequestHeader("Accept-Language", "ru");
        client.getOptions().setCssEnabled(false);
        // Error statuses come back as pages rather than exceptions; PaymentTest.toBalance depends
        // on receiving the 500 page.
        client.getOptions().setThrowExceptionOnFailingStatusCode(false);
        // the menu badges load by Ajax after each page: answered before the page is handed on, so that a
        // test's next click never runs beside them
        client.setAjaxController(new NicelyResynchronizingAjaxController());
        return client;
    }

    /** Fills in the login form of the page and submits it. */
    static HtmlPage login(HtmlPage page, String title, String password) throws Exception {
        page.<HtmlInput>getHtmlElementById("loginForm:username").setValue(title);
        page.<HtmlInput>getHtmlElementById("loginForm:password").setValue(password);
        return page.getHtmlElementById("loginForm:login").click();
    }

    /** The badge of a menu item, once the page's badge requests are answered. */
    static String badge(WebClient client, HtmlPage page, String item) {
        // Waits up to 5000 ms for the page's background scripts.
        client.waitForBackgroundJavaScript(5000);
        // The badge is a span with class "badge" next to the link whose text is exactly the item;
        // with none, this throws NullPointerException.
        DomNode badge = page.getFirstByXPath("//a[text()='" + item + "']/following-sibling::span[@class='badge']");
        return badge.asNormalizedText();
    }

    /** Logs in, waits for the badge requests of the page, then opens the menu item. */
    static HtmlPage menu(WebClient client, String title, String password, String item) throws Exception {
        HtmlPage page = login(client, title, password);
        // Waits for the badges' requests before clicking, so the click does not run alongside
        // them.
        client.waitForBackgroundJavaScript(5000);
        return page.getAnchorByText(item).click();
    }

    static HtmlPage login(WebClient client, String title, String password) throws Exception {
        // The site's root shows the login form.
        return login((HtmlPage) client.getPage(URL), title, password);
    }
}
