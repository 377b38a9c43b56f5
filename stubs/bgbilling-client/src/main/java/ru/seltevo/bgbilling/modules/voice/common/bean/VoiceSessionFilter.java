/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.voice.common.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/** Which calls a report takes: contracts, accounts, services, the hours and whether only charged ones. */
public class VoiceSessionFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Integer> contractIds;
    private Set<Integer> accountIds;
    private Set<Integer> serviceIds;
    private Date hourFrom;
    private Date hourTo;
    private boolean onlyCharged;

    public Set<Integer> getContractIds() {
        return contractIds;
    }

    public void setContractIds(Set<Integer> contractIds) {
        this.contractIds = contractIds;
    }

    public Set<Integer> getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(Set<Integer> accountIds) {
        this.accountIds = accountIds;
    }

    public Set<Integer> getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(Set<Integer> serviceIds) {
        this.serviceIds = serviceIds;
    }

    public Date getHourFrom() {
        return hourFrom;
    }

    public void setHourFrom(Date hourFrom) {
        this.hourFrom = hourFrom;
    }

    public Date getHourTo() {
        return hourTo;
    }

    public void setHourTo(Date hourTo) {
        this.hourTo = hourTo;
    }

    public boolean isOnlyCharged() {
        return onlyCharged;
    }

    public void setOnlyCharged(boolean onlyCharged) {
        this.onlyCharged = onlyCharged;
    }
}
