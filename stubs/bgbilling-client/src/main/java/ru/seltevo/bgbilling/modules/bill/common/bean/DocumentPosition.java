/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.bill.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/** A line of a bill: what it is for and its amount. */
public class DocumentPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private BigDecimal amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
