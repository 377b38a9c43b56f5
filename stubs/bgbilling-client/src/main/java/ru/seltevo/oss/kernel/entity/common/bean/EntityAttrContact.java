/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.oss.kernel.entity.common.bean;

import java.io.Serializable;

/** One address or number of an e-mail or phone parameter, with a comment. */
public class EntityAttrContact implements Serializable {

    private static final long serialVersionUID = 1L;

    private String value;
    private String comment;

    public EntityAttrContact() {
    }

    public EntityAttrContact(String value, String comment) {
        this.value = value;
        this.comment = comment;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
