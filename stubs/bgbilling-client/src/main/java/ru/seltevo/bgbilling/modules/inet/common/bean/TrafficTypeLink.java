/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.bean;

import java.util.List;
import ru.seltevo.common.model.IdTitle;

/** A set of rules that link a service type to traffic types. */
public class TrafficTypeLink extends IdTitle {

    private static final long serialVersionUID = 1L;

    private List<TrafficTypeLinkRule> trafficTypeLinkRuleList;

    public List<TrafficTypeLinkRule> getTrafficTypeLinkRuleList() {
        return trafficTypeLinkRuleList;
    }

    public void setTrafficTypeLinkRuleList(List<TrafficTypeLinkRule> trafficTypeLinkRuleList) {
        this.trafficTypeLinkRuleList = trafficTypeLinkRuleList;
    }
}
