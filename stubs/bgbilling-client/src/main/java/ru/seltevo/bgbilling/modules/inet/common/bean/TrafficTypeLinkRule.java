/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.bean;

import java.io.Serializable;

/** A rule of a traffic type link: the traffic type it counts. */
public class TrafficTypeLinkRule implements Serializable {

    private static final long serialVersionUID = 1L;

    public int trafficTypeId;
}
