/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common;

public class BGIllegalArgumentException extends BGMessageException {

    private static final long serialVersionUID = 1L;

    public BGIllegalArgumentException() {
    }

    public BGIllegalArgumentException(String message) {
        super(message);
    }

    public BGIllegalArgumentException(String message, String tag) {
        super(message, tag);
    }
}
