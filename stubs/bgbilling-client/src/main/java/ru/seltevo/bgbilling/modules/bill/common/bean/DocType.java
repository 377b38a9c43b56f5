/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.bill.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A kind of bill a customer may make. */
public class DocType extends IdTitle {

    private static final long serialVersionUID = 1L;

}
