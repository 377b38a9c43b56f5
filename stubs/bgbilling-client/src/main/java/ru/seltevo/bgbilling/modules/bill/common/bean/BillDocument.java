/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.bill.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** A bill issued to a contract. */
public class BillDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int contractId;
    private String number;
    private Date createDate;
    private String docTypeTitle;
    private BigDecimal summa;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getDocTypeTitle() {
        return docTypeTitle;
    }

    public void setDocTypeTitle(String docTypeTitle) {
        this.docTypeTitle = docTypeTitle;
    }

    public BigDecimal getSumma() {
        return summa;
    }

    public void setSumma(BigDecimal summa) {
        this.summa = summa;
    }
}
