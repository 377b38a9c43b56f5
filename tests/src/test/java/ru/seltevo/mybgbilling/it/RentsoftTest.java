/*
 * Checks that the Rentsoft storefront opens at its root section from the menu, and at a given
 * section from a link carrying rs_uri.
 */
package ru.seltevo.mybgbilling.it;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** The Rentsoft storefront, from its menu item and from a link with rs_uri. */
class RentsoftTest {

    @Test
    void storefrontFromTheMenuAndFromALink() throws Exception {
        try (WebClient client = Site.browser()) {
            HtmlPage page = Site.login(client, "1001", "alpha1").getAnchorByText("Rentsoft").click();
            assertTrue(page.getHtmlElementById("rs-uri").asNormalizedText().equals("Раздел: /"), page.asNormalizedText());
            // Same client, still logged in, so the plain link lands on the storefront at the
            // section named in rs_uri.
            page = client.getPage(Site.URL + "index.xhtml?rs_uri=/catalog/antivirus");
            assertTrue(page.getHtmlElementById("rs-uri").asNormalizedText().equals("Раздел: /catalog/antivirus"), page.asNormalizedText());
        }
    }
}
