/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A type of payment. */
public class PaymentType extends IdTitle {

    private static final long serialVersionUID = 1L;
}
