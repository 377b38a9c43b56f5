/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.oss.kernel.entity.common.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class EntityAttrPhone extends EntityAttr {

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

    /** The numbers with every character but digits removed. */
    public List<String> getUnformattedPhoneList() {
        return getContacts().stream().map(c -> phoneUnformatted(c.getValue())).filter(v -> !v.isEmpty()).collect(Collectors.toList());
    }

    /** "+7 (912) 345-67-89" gives "79123456789". */
    public static String phoneUnformatted(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }
}
