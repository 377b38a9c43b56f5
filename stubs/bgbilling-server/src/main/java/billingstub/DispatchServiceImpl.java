/* Billing server stand-in: dispatches, the contacts of contracts and their subscriptions. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Contact;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.ContactType;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Dispatch;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Subscription;
import ru.seltevo.bgbilling.plugins.dispatch.common.service.DispatchService;
import ru.seltevo.common.model.ScheduleTime;

@WebService(endpointInterface = "ru.seltevo.bgbilling.plugins.dispatch.common.service.DispatchService", serviceName = "DispatchService", targetNamespace = "http://service.common.dispatch.plugins.bgbilling.seltevo.ru/", portName = "DispatchServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class DispatchServiceImpl extends Endpoint implements DispatchService {

    @Override
    public List<ContactType> getContactTypes() throws BGException {
        return state().find("contactTypes", r -> true).stream().map(r -> {
            ContactType type = new ContactType();
            type.setId(State.integer(r, "id"));
            type.setTitle(State.string(r, "title"));
            return type;
        }).collect(Collectors.toList());
    }

    @Override
    public List<Contact> getContacts(int contractId) throws BGException {
        return state().find("dispatchContacts", r -> State.integer(r, "contractId") == contractId).stream()
                .map(DispatchServiceImpl::contact).collect(Collectors.toList());
    }

    @Override
    public void updateContact(Contact contact) throws BGException {
        if (state().byId("contactTypes", contact.getContactTypeId()) == null) {
            throw new BGMessageException("Неизвестный тип контакта", "dispatch.contactType");
        }
        synchronized (state()) {
            Map<String, Object> record = contact.getId() > 0 ? state().byId("dispatchContacts", contact.getId()) : null;
            if (record == null) {
                record = new HashMap<>();
                record.put("id", state().nextId("dispatchContacts"));
                state().add("dispatchContacts", record);
            }
            record.put("contractId", contact.getContractId());
            record.put("contactTypeId", contact.getContactTypeId());
            record.put("value", contact.getValue());
        }
    }

    /** The contact goes, and with it from the subscriptions that were sent to it. */
    @Override
    public void deleteContact(int contactId) throws BGException {
        state().remove("dispatchContacts", r -> State.integer(r, "id") == contactId);
        state().find("dispatchSubscriptions", r -> true).forEach(r -> r.put("contacts",
                State.integers(r, "contacts").stream().filter(id -> id != contactId).collect(Collectors.toList())));
    }

    @Override
    public List<Subscription> getSubscriptions(int dispatchId, int contractId) throws BGException {
        return state().find("dispatchSubscriptions", r -> State.integer(r, "contractId") == contractId
                && (dispatchId == 0 || State.integer(r, "dispatchId") == dispatchId)).stream().map(r -> {
            Subscription subscription = new Subscription();
            subscription.setId(State.integer(r, "id"));
            subscription.setContractId(State.integer(r, "contractId"));
            subscription.setDispatch(dispatch(state().byId("dispatches", State.integer(r, "dispatchId"))));
            subscription.setContacts(State.integers(r, "contacts").stream().map(id -> state().byId("dispatchContacts", id))
                    .filter(Objects::nonNull).map(DispatchServiceImpl::contact).collect(Collectors.toList()));
            ScheduleTime time = new ScheduleTime();
            time.setDayOfWeek(State.integer(r, "days"));
            subscription.setRepeatTime(time);
            subscription.setComment(State.string(r, "comment"));
            subscription.setActive(State.flag(r, "active"));
            return subscription;
        }).collect(Collectors.toList());
    }

    @Override
    public void deleteSubscription(int subscriptionId) throws BGException {
        state().remove("dispatchSubscriptions", r -> State.integer(r, "id") == subscriptionId);
    }

    @Override
    public List<Dispatch> getDispatchList() throws BGException {
        return state().find("dispatches", r -> true).stream().map(DispatchServiceImpl::dispatch).collect(Collectors.toList());
    }

    /** Adds the subscription (id 0) or changes its contacts, days, comment and state. */
    @Override
    public void updateSubscriptions(Subscription subscription) throws BGException {
        synchronized (state()) {
            Map<String, Object> record = subscription.getId() > 0 ? state().byId("dispatchSubscriptions", subscription.getId()) : null;
            if (record == null) {
                record = new HashMap<>();
                record.put("id", state().nextId("dispatchSubscriptions"));
                record.put("contractId", subscription.getContractId());
                record.put("dispatchId", subscription.getDispatch().getId());
                state().add("dispatchSubscriptions", record);
            }
            record.put("contacts", subscription.getContacts() != null
                    ? subscription.getContacts().stream().map(Contact::getId).collect(Collectors.toList()) : List.of());
            record.put("days", subscription.getRepeatTime() != null ? subscription.getRepeatTime().getDayOfWeek() : 0);
            record.put("comment", subscription.getComment());
            record.put("active", subscription.isActive());
        }
    }

    private static Contact contact(Map<String, Object> record) {
        Contact contact = new Contact();
        contact.setId(State.integer(record, "id"));
        contact.setContractId(State.integer(record, "contractId"));
        contact.setContactTypeId(State.integer(record, "contactTypeId"));
        contact.setValue(State.string(record, "value"));
        return contact;
    }

    private static Dispatch dispatch(Map<String, Object> record) {
        Dispatch dispatch = new Dispatch();
        dispatch.setId(State.integer(record, "id"));
        dispatch.setTitle(State.string(record, "title"));
        dispatch.setContactTypeId(State.integer(record, "contactTypeId"));
        dispatch.setPersonal(State.flag(record, "personal"));
        return dispatch;
    }
}
