/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.chronopay.common.bean;

import ru.seltevo.bgbilling.common.bean.BGAbstractTransaction;

/** A transaction of the payment module. */
public class Transaction extends BGAbstractTransaction {

    private static final long serialVersionUID = 1L;
}
