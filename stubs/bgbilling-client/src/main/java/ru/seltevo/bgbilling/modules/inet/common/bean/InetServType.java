/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A kind of Internet service; its traffic type link names the traffic it counts. */
public class InetServType extends IdTitle {

    private static final long serialVersionUID = 1L;

    private int trafficTypeLinkId;

    public int getTrafficTypeLinkId() {
        return trafficTypeLinkId;
    }

    public void setTrafficTypeLinkId(int trafficTypeLinkId) {
        this.trafficTypeLinkId = trafficTypeLinkId;
    }
}
