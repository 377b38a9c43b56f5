package ru.seltevo.mybgbilling.it;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

/** The mail server the site's settings (mybgbilling-conf.groovy, mail.smtp) point at, started by the tests that read mail. */
final class Mail {

    private Mail() {}

    static GreenMailExtension server() {
        // Only SMTP is started; the tests read mail straight from the server's store.
        return new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    }
}
