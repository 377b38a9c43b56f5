/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.license.common.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** A licence made for a copy: its file text and components. */
public class License implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private Date date;
    private String data;
    private List<Component> copyItems;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<Component> getCopyItems() {
        return copyItems;
    }

    public void setCopyItems(List<Component> copyItems) {
        this.copyItems = copyItems;
    }
}
