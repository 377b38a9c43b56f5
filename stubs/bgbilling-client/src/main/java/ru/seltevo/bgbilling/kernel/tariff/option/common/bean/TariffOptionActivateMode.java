/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/** A way to activate a tariff option and what it charges. */
public class TariffOptionActivateMode implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private BigDecimal chargeSumma;
    private int chargeTypeId;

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

    public BigDecimal getChargeSumma() {
        return chargeSumma;
    }

    public void setChargeSumma(BigDecimal chargeSumma) {
        this.chargeSumma = chargeSumma;
    }

    public int getChargeTypeId() {
        return chargeTypeId;
    }

    public void setChargeTypeId(int chargeTypeId) {
        this.chargeTypeId = chargeTypeId;
    }
}
