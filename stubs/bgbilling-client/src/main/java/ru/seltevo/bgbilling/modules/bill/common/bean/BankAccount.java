/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.bill.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A bank account of the company that bills are paid to. */
public class BankAccount extends IdTitle {

    private static final long serialVersionUID = 1L;

    private boolean inUse;

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }
}
