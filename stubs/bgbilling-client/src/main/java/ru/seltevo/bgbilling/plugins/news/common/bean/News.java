/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.news.common.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** A news item; with labels it is for contracts that have one of them. */
public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String body;
    private Date date;
    private List<Integer> contractLabelIds;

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<Integer> getContractLabelIds() {
        return contractLabelIds;
    }

    public void setContractLabelIds(List<Integer> contractLabelIds) {
        this.contractLabelIds = contractLabelIds;
    }
}
