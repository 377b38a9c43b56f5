/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common;

/** A billing error; the tag is a message key that the site looks up. */
public class BGException extends Exception {

    private static final long serialVersionUID = 1L;

    private String tag;

    public BGException() {
    }

    public BGException(String message) {
        super(message);
    }

    public BGException(Throwable cause) {
        super(cause);
    }

    public BGException(String message, Throwable cause) {
        super(message, cause);
    }

    public BGException(String message, String tag) {
        super(message);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
