/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.dispatch.common.bean;

import java.io.Serializable;

/** A dispatch (mailing); a personal one is sent on the days its subscriber chooses. */
public class Dispatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private int contactTypeId;
    private boolean personal;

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

    public int getContactTypeId() {
        return contactTypeId;
    }

    public void setContactTypeId(int contactTypeId) {
        this.contactTypeId = contactTypeId;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }
}
