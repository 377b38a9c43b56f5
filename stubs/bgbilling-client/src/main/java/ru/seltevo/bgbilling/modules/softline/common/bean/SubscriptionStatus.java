/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.softline.common.bean;

/** The status of a subscription, stored as its code. */
public enum SubscriptionStatus {
    ACTIVE(1),
    SUSPEND(2);

    private final int code;

    SubscriptionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
