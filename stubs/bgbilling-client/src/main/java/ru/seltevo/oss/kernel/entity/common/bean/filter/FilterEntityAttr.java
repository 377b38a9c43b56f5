/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.oss.kernel.entity.common.bean.filter;

import java.io.Serializable;
import java.util.Set;

import jakarta.xml.bind.annotation.XmlSeeAlso;

/** A search condition: one of the given parameters holds the value. */
@XmlSeeAlso({FilterEntityAttrText.class, FilterEntityAttrEmail.class, FilterEntityAttrPhone.class})
public abstract class FilterEntityAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Integer> entitySpecAttrIds;
    private String value;
    private int mode;

    protected FilterEntityAttr() {
    }

    protected FilterEntityAttr(Set<Integer> entitySpecAttrIds, String value, int mode) {
        this.entitySpecAttrIds = entitySpecAttrIds;
        this.value = value;
        this.mode = mode;
    }

    public Set<Integer> getEntitySpecAttrIds() {
        return entitySpecAttrIds;
    }

    public void setEntitySpecAttrIds(Set<Integer> entitySpecAttrIds) {
        this.entitySpecAttrIds = entitySpecAttrIds;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
