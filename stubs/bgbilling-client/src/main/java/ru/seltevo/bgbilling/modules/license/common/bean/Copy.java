/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.license.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A copy of a licensed product that a contract holds. */
public class Copy extends IdTitle {

    private static final long serialVersionUID = 1L;

}
