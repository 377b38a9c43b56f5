package ru.seltevo.mybgbilling.modules.softline;

import java.io.Serializable;
import java.util.Date;

/**
 * A subscription of the contract as the Softline page lists it: the product's title and price and
 * the subscription's period.
 */
public class UserSubscription implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String productTitle;
    /**
     * A String, shown as received; no number format is applied here.
     */
    private final String price;
    private final Date startDate;
    private final Date endDate;

    /**
     * The fields are final and cannot be reassigned, but the Date objects are stored without a
     * copy and can still change.
     */
    public UserSubscription(int id, String productTitle, String price, Date startDate, Date endDate)
    {
        this.id = id;
        this.productTitle = productTitle;
        this.price = price;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public int getId() {
        return id;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getPrice() {
        return price;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
