/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.oss.kernel.entity.common.bean;

import java.util.Date;

public class EntityAttrDate extends EntityAttr {

    private static final long serialVersionUID = 1L;

    private Date value;

    public Date getValue() {
        return value;
    }

    public void setValue(Date value) {
        this.value = value;
    }
}
