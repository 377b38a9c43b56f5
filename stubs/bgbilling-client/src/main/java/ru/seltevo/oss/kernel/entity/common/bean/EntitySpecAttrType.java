/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.oss.kernel.entity.common.bean;

/** The types of entity parameters and their codes. */
public enum EntitySpecAttrType {
    TEXT(1), INT(2), BOOLEAN(3), LIST(4), DATE(5), EMAIL(6), PHONE(7);

    private final int code;

    EntitySpecAttrType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static EntitySpecAttrType getEntitySpecAttrType(int code) {
        for (EntitySpecAttrType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
