/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.oss.kernel.entity.common.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class EntityAttrEmail extends EntityAttr {

    private static final long serialVersionUID = 1L;

    private List<EntityAttrContact> contacts = new ArrayList<>();

    public List<EntityAttrContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<EntityAttrContact> contacts) {
        this.contacts = contacts;
    }

    public void addContact(String value, String comment) {
        contacts.add(new EntityAttrContact(value, comment));
    }

    public List<String> getAddressList() {
        return getContacts().stream().map(EntityAttrContact::getValue).filter(v -> v != null && !v.isBlank()).collect(Collectors.toList());
    }

    /** The addresses separated by commas. */
    public String getData() {
        return String.join(",", getAddressList());
    }
}
