/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.bonus.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Bonuses of one accrual and the period they may be spent. */
public class BonusBalance implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal sum;
    private Date dateFrom;
    private Date dateTo;

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }
}
