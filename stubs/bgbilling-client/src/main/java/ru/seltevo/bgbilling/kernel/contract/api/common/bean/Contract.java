/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import java.io.Serializable;
import java.util.Date;

/** A contract: the customer account that logs in with its title and password. */
public class Contract implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String password;
    private String comment;
    private Date dateFrom;
    private Date dateTo;
    private int paramGroupId;
    private int balanceMode;
    private int balanceSubMode;
    private int superCid;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public int getParamGroupId() {
        return paramGroupId;
    }

    public void setParamGroupId(int paramGroupId) {
        this.paramGroupId = paramGroupId;
    }

    public int getBalanceMode() {
        return balanceMode;
    }

    public void setBalanceMode(int balanceMode) {
        this.balanceMode = balanceMode;
    }

    public int getBalanceSubMode() {
        return balanceSubMode;
    }

    public void setBalanceSubMode(int balanceSubMode) {
        this.balanceSubMode = balanceSubMode;
    }

    public int getSuperCid() {
        return superCid;
    }

    public void setSuperCid(int superCid) {
        this.superCid = superCid;
    }

    @Override
    public String toString() {
        return title;
    }
}
