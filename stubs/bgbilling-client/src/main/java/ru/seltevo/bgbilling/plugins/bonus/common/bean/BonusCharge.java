/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.bonus.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Bonuses spent by the contract. */
public class BonusCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private BigDecimal sum;
    private int typeId;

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

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
