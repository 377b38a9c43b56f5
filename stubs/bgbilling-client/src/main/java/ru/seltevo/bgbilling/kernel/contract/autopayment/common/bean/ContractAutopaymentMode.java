/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.io.Serializable;
import java.math.BigDecimal;

/** An autopayment mode a contract may use, with its limits, or the values a customer chose for it. */
@XmlSeeAlso({ContractAutopaymentMode.ContractAutopaymentModeAuto.class, ContractAutopaymentMode.ContractAutopaymentModePeriodic.class})
public class ContractAutopaymentMode implements Serializable {

    private static final long serialVersionUID = 1L;

    private AutopaymentMode mode;

    public AutopaymentMode getMode() {
        return mode;
    }

    public void setMode(AutopaymentMode mode) {
        this.mode = mode;
    }

    /** The mode with the values of an autopayment. */
    public static ContractAutopaymentMode fromAutopayment(Autopayment autopayment) {
        if (autopayment.getMode() == AutopaymentMode.AUTO) {
            ContractAutopaymentModeAuto result = new ContractAutopaymentModeAuto();
            result.setMode(autopayment.getMode());
            result.setDaySum(autopayment.getDaySum());
            result.setWeekSum(autopayment.getWeekSum());
            result.setMonthSum(autopayment.getMonthSum());
            return result;
        }
        ContractAutopaymentModePeriodic result = new ContractAutopaymentModePeriodic();
        result.setMode(autopayment.getMode());
        result.setDay(autopayment.getDay());
        result.setSum(autopayment.getSum());
        return result;
    }

    /** Top-up by limits: day, week and month sums with their maximums. */
    public static class ContractAutopaymentModeAuto extends ContractAutopaymentMode {

        private static final long serialVersionUID = 1L;

        private BigDecimal daySum;
        private BigDecimal daySumMax;
        private BigDecimal weekSum;
        private BigDecimal weekSumMax;
        private BigDecimal monthSum;
        private BigDecimal monthSumMax;

        public BigDecimal getDaySum() {
            return daySum;
        }

        public void setDaySum(BigDecimal daySum) {
            this.daySum = daySum;
        }

        public BigDecimal getDaySumMax() {
            return daySumMax;
        }

        public void setDaySumMax(BigDecimal daySumMax) {
            this.daySumMax = daySumMax;
        }

        public BigDecimal getWeekSum() {
            return weekSum;
        }

        public void setWeekSum(BigDecimal weekSum) {
            this.weekSum = weekSum;
        }

        public BigDecimal getWeekSumMax() {
            return weekSumMax;
        }

        public void setWeekSumMax(BigDecimal weekSumMax) {
            this.weekSumMax = weekSumMax;
        }

        public BigDecimal getMonthSum() {
            return monthSum;
        }

        public void setMonthSum(BigDecimal monthSum) {
            this.monthSum = monthSum;
        }

        public BigDecimal getMonthSumMax() {
            return monthSumMax;
        }

        public void setMonthSumMax(BigDecimal monthSumMax) {
            this.monthSumMax = monthSumMax;
        }
    }

    /** Weekly or monthly top-up: the day and the sum, within a minimum and a maximum. */
    public static class ContractAutopaymentModePeriodic extends ContractAutopaymentMode {

        private static final long serialVersionUID = 1L;

        private int day;
        private BigDecimal sum;
        private BigDecimal sumMin;
        private BigDecimal sumMax;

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

        public BigDecimal getSumMin() {
            return sumMin;
        }

        public void setSumMin(BigDecimal sumMin) {
            this.sumMin = sumMin;
        }

        public BigDecimal getSumMax() {
            return sumMax;
        }

        public void setSumMax(BigDecimal sumMax) {
            this.sumMax = sumMax;
        }
    }
}
