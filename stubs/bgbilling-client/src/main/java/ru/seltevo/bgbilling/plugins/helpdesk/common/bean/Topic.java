/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.helpdesk.common.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** A helpdesk topic of a contract; messageNewManagerCount counts the manager's messages the customer has not read. */
public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int contractId;
    private String title;
    private int categoryId;
    private int subcategoryId;
    private int comm;
    private String commValue;
    private Date dateOpen;
    private Date dateClose;
    private int messageNewManagerCount;
    private List<Message> messages;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public int getComm() {
        return comm;
    }

    public void setComm(int comm) {
        this.comm = comm;
    }

    public String getCommValue() {
        return commValue;
    }

    public void setCommValue(String commValue) {
        this.commValue = commValue;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public void setDateClose(Date dateClose) {
        this.dateClose = dateClose;
    }

    public int getMessageNewManagerCount() {
        return messageNewManagerCount;
    }

    public void setMessageNewManagerCount(int messageNewManagerCount) {
        this.messageNewManagerCount = messageNewManagerCount;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }
}
