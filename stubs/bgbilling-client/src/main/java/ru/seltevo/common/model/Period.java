/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import java.io.Serializable;
import java.util.Date;

/** A date range; a null end is open. */
public class Period implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date dateFrom;
    private Date dateTo;

    public Period() {
    }

    public Period(Date dateFrom, Date dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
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
