/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common;

/** An error whose message is meant for the customer. */
public class BGMessageException extends BGException {

    private static final long serialVersionUID = 1L;

    public BGMessageException() {
    }

    public BGMessageException(String message) {
        super(message);
    }

    public BGMessageException(String message, String tag) {
        super(message, tag);
    }
}
