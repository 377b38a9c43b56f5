/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/** A contract's balance for a month. */
public class ContractBalance implements Serializable {

    private static final long serialVersionUID = 1L;

    private int year;
    private int month;
    private BigDecimal incomingSaldo;
    private BigDecimal payments;
    private BigDecimal charges;
    private BigDecimal accounts;
    private BigDecimal reserve;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public BigDecimal getIncomingSaldo() {
        return incomingSaldo;
    }

    public void setIncomingSaldo(BigDecimal incomingSaldo) {
        this.incomingSaldo = incomingSaldo;
    }

    public BigDecimal getPayments() {
        return payments;
    }

    public void setPayments(BigDecimal payments) {
        this.payments = payments;
    }

    public BigDecimal getCharges() {
        return charges;
    }

    public void setCharges(BigDecimal charges) {
        this.charges = charges;
    }

    public BigDecimal getAccounts() {
        return accounts;
    }

    public void setAccounts(BigDecimal accounts) {
        this.accounts = accounts;
    }

    public BigDecimal getReserve() {
        return reserve;
    }

    public void setReserve(BigDecimal reserve) {
        this.reserve = reserve;
    }

    /** Incoming balance plus payments, less charges and accounts. */
    public BigDecimal toBalanceWithoutReserves() {
        return incomingSaldo.add(payments).subtract(charges).subtract(accounts);
    }

    /** The saldo at the end of the month, reserves aside (contracts in balance mode 0 see this). */
    public BigDecimal toSaldo() {
        return toBalanceWithoutReserves();
    }

    /** The balance less the reserved sum. */
    public BigDecimal toBalance() {
        return toBalanceWithoutReserves().subtract(reserve);
    }
}
