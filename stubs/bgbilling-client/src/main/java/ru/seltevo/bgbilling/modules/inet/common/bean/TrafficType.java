/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A kind of traffic counted by the Internet module. */
public class TrafficType extends IdTitle {

    private static final long serialVersionUID = 1L;

}
