/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** An online payment transaction of a contract through a payment system. */
public abstract class BGAbstractTransaction implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int contractId;
    private Date date;
    private BigDecimal sum;
    private boolean paid;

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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
