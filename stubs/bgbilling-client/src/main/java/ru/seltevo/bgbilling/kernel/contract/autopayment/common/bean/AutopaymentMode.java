/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

/** How an autopayment tops the balance up: by limits, weekly or monthly. */
public enum AutopaymentMode {

    AUTO(1), WEEK(2), MONTH(3);

    private final int code;

    AutopaymentMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AutopaymentMode getAutopaymentModeByCode(int code) {
        for (AutopaymentMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return null;
    }
}
