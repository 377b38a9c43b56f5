/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.dispatch.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Contact;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.ContactType;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Dispatch;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Subscription;

/** Dispatches (mailings), the contacts of contracts and their subscriptions. */
@WebService
public interface DispatchService {

    List<ContactType> getContactTypes() throws BGException;

    List<Contact> getContacts(int contractId) throws BGException;

    /** Adds the contact (id 0) or changes it. */
    void updateContact(Contact contact) throws BGException;

    void deleteContact(int contactId) throws BGException;

    /** The subscriptions to a dispatch (0: to any) of a contract. */
    List<Subscription> getSubscriptions(int dispatchId, int contractId) throws BGException;

    void deleteSubscription(int subscriptionId) throws BGException;

    List<Dispatch> getDispatchList() throws BGException;

    /** Adds the subscription (id 0) or changes it. */
    void updateSubscriptions(Subscription subscription) throws BGException;
}
