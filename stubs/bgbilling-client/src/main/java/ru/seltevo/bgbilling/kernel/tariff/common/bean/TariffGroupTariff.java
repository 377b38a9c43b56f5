/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.io.Serializable;
import java.util.Date;

/** A plan of a tariff group (a row of the group, with an id of its own) and the dates it may be chosen (null is open). */
public class TariffGroupTariff implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int tariffPlanId;
    private Date date1;
    private Date date2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTariffPlanId() {
        return tariffPlanId;
    }

    public void setTariffPlanId(int tariffPlanId) {
        this.tariffPlanId = tariffPlanId;
    }

    public Date getDate1() {
        return date1;
    }

    public void setDate1(Date date1) {
        this.date1 = date1;
    }

    public Date getDate2() {
        return date2;
    }

    public void setDate2(Date date2) {
        this.date2 = date2;
    }
}
