/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.documents.common.bean;

import java.io.Serializable;
import java.util.Date;

/** A status change of a document. */
public class DocumentStatusLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private int statusId;
    private Date date;
    private String comment;

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
