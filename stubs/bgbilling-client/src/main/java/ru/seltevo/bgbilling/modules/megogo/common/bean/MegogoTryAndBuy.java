/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.megogo.common.bean;

import java.io.Serializable;

/** A try-and-buy offer for a service: type 1 only on a first connection, type 2 once per service. */
public class MegogoTryAndBuy implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sid;
    private int type;
    private String title;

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
