/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.license.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A component of a licensed product; an unlimited one (1) is ordered without a count. */
public class Component extends IdTitle {

    private static final long serialVersionUID = 1L;

    private int unlimited;
    private int count;

    public int getUnlimited() {
        return unlimited;
    }

    public void setUnlimited(int unlimited) {
        this.unlimited = unlimited;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
