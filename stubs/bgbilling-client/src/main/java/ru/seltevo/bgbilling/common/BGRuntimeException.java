/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common;

/** Carries a checked billing error through code that cannot throw it. */
public class BGRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BGRuntimeException(String message) {
        super(message);
    }

    public BGRuntimeException(Throwable cause) {
        super(cause);
    }

    public String getTag() {
        return getCause() instanceof BGException ? ((BGException) getCause()).getTag() : null;
    }
}
