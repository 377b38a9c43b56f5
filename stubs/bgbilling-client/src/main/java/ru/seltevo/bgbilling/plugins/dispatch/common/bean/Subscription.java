/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.dispatch.common.bean;

import java.io.Serializable;
import java.util.List;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.ScheduleTime;

/** A contract's subscription to a dispatch, with the contacts it goes to. */
public class Subscription implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int contractId;
    private Dispatch dispatch;
    private List<Contact> contacts;
    private ScheduleTime repeatTime;
    private String comment;
    private boolean active;
    private Preferences preferences;
    private Period subscriptionPeriod;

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

    public Dispatch getDispatch() {
        return dispatch;
    }

    public void setDispatch(Dispatch dispatch) {
        this.dispatch = dispatch;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public ScheduleTime getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(ScheduleTime repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public Period getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(Period subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }
}
