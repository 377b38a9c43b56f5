/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common;

public class BGIllegalAccessException extends BGMessageException {

    private static final long serialVersionUID = 1L;

    public BGIllegalAccessException() {
    }

    public BGIllegalAccessException(String message) {
        super(message);
    }

    public BGIllegalAccessException(String message, String tag) {
        super(message, tag);
    }
}
