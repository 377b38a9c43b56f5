/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.status.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A contract status of the directory. */
public class Status extends IdTitle {

    private static final long serialVersionUID = 1L;

}
