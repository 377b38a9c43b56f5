/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** The autopayment a contract has set up with a payment system. */
public class Autopayment implements Serializable {

    private static final long serialVersionUID = 1L;

    private int contractId;
    private Date date;
    private AutopaymentMode mode;
    private BigDecimal daySum;
    private BigDecimal weekSum;
    private BigDecimal monthSum;
    private int day;
    private BigDecimal sum;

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

    public AutopaymentMode getMode() {
        return mode;
    }

    public void setMode(AutopaymentMode mode) {
        this.mode = mode;
    }

    public BigDecimal getDaySum() {
        return daySum;
    }

    public void setDaySum(BigDecimal daySum) {
        this.daySum = daySum;
    }

    public BigDecimal getWeekSum() {
        return weekSum;
    }

    public void setWeekSum(BigDecimal weekSum) {
        this.weekSum = weekSum;
    }

    public BigDecimal getMonthSum() {
        return monthSum;
    }

    public void setMonthSum(BigDecimal monthSum) {
        this.monthSum = monthSum;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }
}
