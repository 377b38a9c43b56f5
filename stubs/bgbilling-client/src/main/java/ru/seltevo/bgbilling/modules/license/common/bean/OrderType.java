/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.license.common.bean;

/** The type of an order: a test licence for a term (code 0) or a permanent one (code 1). */
public enum OrderType {
    TEST(0),
    PERMANENT(1);

    private final int code;

    OrderType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static OrderType getOrderTypeByCode(int code) {
        for (OrderType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
