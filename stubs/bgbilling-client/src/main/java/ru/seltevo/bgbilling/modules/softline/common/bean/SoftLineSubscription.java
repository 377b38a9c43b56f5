/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.softline.common.bean;

import java.io.Serializable;
import java.util.Date;

/** A subscription of a contract to a product; the status is a SubscriptionStatus code. */
public class SoftLineSubscription implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int contractId;
    private int productId;
    private Date startDate;
    private Date endDate;
    private Date lastModifyDate;
    private String email;
    private int status;
    private SubscriptionSuspendReason suspendReason;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SubscriptionSuspendReason getSuspendReason() {
        return suspendReason;
    }

    public void setSuspendReason(SubscriptionSuspendReason suspendReason) {
        this.suspendReason = suspendReason;
    }
}
