/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import java.io.Serializable;
import java.util.Date;

/** A tariff plan on the contract over a period; a planned change names the record it replaces. */
public class ContractTariff implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int contractId;
    private int tariffPlanId;
    private int tariffGroupId;
    private Date dateFrom;
    private Date dateTo;
    private String comment;
    private int replacedFromContractTariffId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getTariffPlanId() {
        return tariffPlanId;
    }

    public void setTariffPlanId(int tariffPlanId) {
        this.tariffPlanId = tariffPlanId;
    }

    public int getTariffGroupId() {
        return tariffGroupId;
    }

    public void setTariffGroupId(int tariffGroupId) {
        this.tariffGroupId = tariffGroupId;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getReplacedFromContractTariffId() {
        return replacedFromContractTariffId;
    }

    public void setReplacedFromContractTariffId(int replacedFromContractTariffId) {
        this.replacedFromContractTariffId = replacedFromContractTariffId;
    }
}
