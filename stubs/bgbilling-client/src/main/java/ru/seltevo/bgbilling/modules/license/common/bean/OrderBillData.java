/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.license.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/** What the chosen orders of a component add to the bill: confirmed, ordered and total counts and costs. */
public class OrderBillData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String componentTitle;
    private int confirmedCount;
    private BigDecimal confirmedCost;
    private int countDelta;
    private BigDecimal costDelta;
    private int totalCount;
    private BigDecimal totalCost;

    public String getComponentTitle() {
        return componentTitle;
    }

    public void setComponentTitle(String componentTitle) {
        this.componentTitle = componentTitle;
    }

    public int getConfirmedCount() {
        return confirmedCount;
    }

    public void setConfirmedCount(int confirmedCount) {
        this.confirmedCount = confirmedCount;
    }

    public BigDecimal getConfirmedCost() {
        return confirmedCost;
    }

    public void setConfirmedCost(BigDecimal confirmedCost) {
        this.confirmedCost = confirmedCost;
    }

    public int getCountDelta() {
        return countDelta;
    }

    public void setCountDelta(int countDelta) {
        this.countDelta = countDelta;
    }

    public BigDecimal getCostDelta() {
        return costDelta;
    }

    public void setCostDelta(BigDecimal costDelta) {
        this.costDelta = costDelta;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }
}
