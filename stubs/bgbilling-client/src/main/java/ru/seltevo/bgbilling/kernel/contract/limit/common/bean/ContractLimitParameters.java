/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/** How far and for how long the customer may lower the limit. */
public class ContractLimitParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal maxDecrease;
    private int maxDays;

    public BigDecimal getMaxDecrease() {
        return maxDecrease;
    }

    public void setMaxDecrease(BigDecimal maxDecrease) {
        this.maxDecrease = maxDecrease;
    }

    public int getMaxDays() {
        return maxDays;
    }

    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }
}
