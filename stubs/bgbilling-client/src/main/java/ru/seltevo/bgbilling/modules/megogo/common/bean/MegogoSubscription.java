/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.megogo.common.bean;

import java.io.Serializable;

/** A subscription the service offers, by its service id (sid); type 1 is a main one. */
public class MegogoSubscription implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int sid;
    private int type;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
