/*
 * Manages a contract's dispatch contacts and subscriptions for a session through DispatchService.
 * Holders for contact types, contacts and subscriptions are built by populate() and read through
 * getters that call get(). contactTypeId and contactValue back the contact form, and every setStep
 * call resets them. Each change goes to the service first and then rebuilds the holders it
 * affects. DispatchSubscribeBean reads contacts and subscriptions from this bean and asks it to
 * reload subscriptions.
 */
package ru.seltevo.mybgbilling.plugins.dispatch;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Contact;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.ContactType;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Subscription;
import ru.seltevo.bgbilling.plugins.dispatch.common.service.DispatchService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.mybgbilling.kernel.common.AbstractConversationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class DispatchBean
    extends AbstractConversationBean
{
    @BGInject
    private DispatchService dispatchService;

    private Async<List<Contact>> contacts;
    private Async<List<ContactType>> contactTypes;
    private Async<List<Subscription>> subscriptions;

    /**
     * Contact form fields. -1 and an empty string mean nothing has been entered, and setStep
     * restores these values.
     */
    private int contactTypeId;
    private String contactValue;

    @Override
    protected void init()
        throws BGException
    {
        super.init();
        populate();
        setStep( 0 );
    }

    public void populate()
        throws BGException
    {
        contactTypes = Async.of( () -> dispatchService.getContactTypes() );

        populateContacts();
        populateSubscriptions();
    }

    private void populateContacts()
    {
        contacts = Async.of( () -> dispatchService.getContacts( getContractId() ) );
    }

    public void populateSubscriptions()
    {
        // Subscriptions are requested with 0 as the first argument and the current contract id.
        subscriptions = Async.of( () -> dispatchService.getSubscriptions( 0, getContractId() ) );
    }

    public List<Contact> getContacts()
    {
        return contacts.get();
    }

    public List<Subscription> getSubscriptions()
    {
        return subscriptions.get();
    }

    /**
     * Linear search of the loaded subscriptions. Returns null when no subscription has that id.
     */
    public Subscription getSubscriptionById( int subscriptionId )
    {
        return subscriptions.get().stream().filter( subscription -> subscription.getId() == subscriptionId ).findFirst().orElse( null );
    }

    public List<ContactType> getContactTypes()
    {
        return contactTypes.get();
    }

    public int getContactTypeId()
    {
        return contactTypeId;
    }

    public void setContactTypeId( int contactTypeId )
    {
        this.contactTypeId = contactTypeId;
    }

    public String getContactValue()
    {
        return contactValue;
    }

    public void setContactValue( String contactValue )
    {
        this.contactValue = contactValue;
    }

    /**
     * Overridden so that any change of step, including the one in init(), clears the contact form.
     */
    @Override
    public void setStep( int step )
    {
        super.setStep( step );
        contactTypeId = -1;
        contactValue = "";
    }

    /**
     * A blank id is rejected with BGIllegalAccessException. An id not found among the loaded types
     * yields a new empty ContactType rather than null.
     */
    public ContactType getContactTypeById(String contactTypeId)
        throws BGIllegalAccessException
    {
        if( Utils.isBlankString( contactTypeId ) ) {
            throw new BGIllegalAccessException();
        }

        int id = Utils.parseInt( contactTypeId );

        return contactTypes.get().stream().filter( contactType -> contactType.getId() == id ).findFirst().orElse( new ContactType() );
    }

    /**
     * Создаёт новый контакт
     */
    public void createContact()
        throws BGException
    {
        // The new contact gets no id and is sent through updateContact. Resetting the step clears
        // the form before the contact list is reloaded.
        if( Utils.isBlankString( contactValue ) ) {
            throw new BGMessageException( "Укажите значение" );
        }

        final Contact contact = new Contact();
        contact.setContractId( getContractId() );
        contact.setContactTypeId( contactTypeId );
        contact.setValue( contactValue );
        dispatchService.updateContact( contact );
        setStep( 0 );

        populateContacts();
    }

    /**
     * Обновляет значение у контакта
     */
    public void updateContact( Contact contact )
        throws BGException
    {
        // A missing contact or a non-positive id is rejected. An empty contactValue keeps the
        // contact's current value.
        if( contact == null || contact.getId() <= 0 ) {
            throw new BGIllegalAccessException();
        }
        else {
            if ( !contactValue.equals( "" ) ) {
                contact.setValue(contactValue);
            }
            try {
                dispatchService.updateContact( contact );
            }
            finally {
                // These steps run in finally, so the form is cleared and both lists are reloaded
                // even when the service call throws.
                setStep( 0 );
                populateContacts();
                populateSubscriptions();
            }
        }
    }

    /**
     * The id arrives as a string and must not be blank. Only the contact list is reloaded
     * afterwards, not the subscriptions.
     */
    public void deleteContactById( String contactId )
        throws BGException
    {
        if( Utils.isBlankString( contactId ) ) {
            throw new BGIllegalAccessException();
        }

        int id = Utils.parseInt( contactId );

        dispatchService.deleteContact( id );
        populateContacts();
    }

    /**
     * Same checks as contact deletion, but only the subscription list is reloaded.
     */
    public void deleteSubscriptionById( String subscriptionId )
        throws BGException
    {
        if( Utils.isBlankString( subscriptionId ) ) {
            throw new BGIllegalAccessException();
        }

        int id = Utils.parseInt( subscriptionId );

        dispatchService.deleteSubscription( id );
        populateSubscriptions();
    }
}
