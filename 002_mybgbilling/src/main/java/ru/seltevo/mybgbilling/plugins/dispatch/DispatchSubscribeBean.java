/*
 * Runs the form for creating or editing a contract's subscription to a dispatch. It loads the
 * dispatch list from DispatchService and takes contacts and existing subscriptions from
 * DispatchBean. beginSubscribe or beginEditSubscribtion sets the mode and opens the form sub-page.
 * subscribe() then creates or updates the subscription, and endSubscribe() clears the form,
 * reloads DispatchBean's subscriptions and ends the conversation. Chosen days of the week are kept
 * as string ids and packed into a ScheduleTime on saving; when editing, they are unpacked again
 * from the stored string.
 */
package ru.seltevo.mybgbilling.plugins.dispatch;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Contact;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Dispatch;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Subscription;
import ru.seltevo.bgbilling.plugins.dispatch.common.service.DispatchService;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.ScheduleTime;
import ru.seltevo.mybgbilling.kernel.common.AbstractConversationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class DispatchSubscribeBean
    extends AbstractConversationBean
{
    @BGInject
    private DispatchService dispatchService;

    @Inject
    private DispatchBean dispatchBean;

    private Async<List<Dispatch>> dispatches;

    /**
     * Id of the chosen dispatch; getDispatch and getContactListByCurrentDispatch both look it up
     * in the loaded dispatch list.
     */
    private int dispatchId;
    private String comment;
    /**
     * Chooses between editSubscription and createSubscription in subscribe(); subscription is set
     * only in edit mode.
     */
    private boolean isEdit;
    private Subscription subscription;
    private Set<Integer> contactsIds;
    private Set<String> daysIds;

    @Override
    protected void init()
        throws BGException
    {
        super.init();
        populate();
    }

    public void populate()
        throws BGException
    {
        dispatches = Async.of( () -> dispatchService.getDispatchList() );
    }

    public List<Dispatch> getDispatches()
    {
        return dispatches.get();
    }

    public int getDispatchId()
    {
        return dispatchId;
    }

    public void setDispatchId( int dispatchId )
    {
        this.dispatchId = dispatchId;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public Set<Integer> getContactsIds()
    {
        return contactsIds;
    }

    public void setContactsIds( Set<Integer> contactIds )
    {
        this.contactsIds = contactIds;
    }

    public Set<String> getDaysIds()
    {
        return daysIds;
    }

    public void setDaysIds( Set<String> daysIds )
    {
        this.daysIds = daysIds;
    }

    /**
     * Returns null when no loaded dispatch has the current dispatchId.
     */
    public Dispatch getDispatch()
        throws BGException
    {
        return dispatches.get().stream().filter( dispatch -> dispatch.getId() == dispatchId ).findFirst().orElse(null);
    }

    /**
     * Переходит к странице подписки на рассылку
     */
    public void beginSubscribe()
    {
        // Only the comment and the mode are reset here; dispatchId, contactsIds and daysIds keep
        // whatever they last held.
        comment = "";
        isEdit = false;
        navigationBean.setSubPage( "subscribeDispatch" );
    }

    /**
     * Negative ids are rejected. The subscription comes from DispatchBean's loaded list, and its
     * dispatch, comment, contact ids and days are copied into the form fields before the sub-page
     * opens.
     */
    public void beginEditSubscribtion( int id )
        throws BGException
    {
        if( id < 0 ) {
            throw new BGIllegalAccessException();
        }
        else {
            isEdit = true;
            subscription = dispatchBean.getSubscriptionById( id );
            dispatchId = subscription.getDispatch().getId();
            comment = subscription.getComment();
            contactsIds = new HashSet<>();
            for ( Contact contact: subscription.getContacts() ) {
                contactsIds.add( contact.getId() );
            }
            daysIds = convertScheduleTimeStringToSetIds( subscription );
            navigationBean.setSubPage( "subscribeDispatch" );
        }
    }

    /**
     * Подписывает на рассылку
     */
    public void subscribe()
        throws BGException
    {
        // endSubscribe runs only after the save returns; if the save throws, the form and the
        // conversation stay as they are.
        if( isEdit ) {
            editSubscription();
        }
        else {
            createSubscription();
        }
        endSubscribe();
    }

    /**
     * Contacts are chosen from DispatchBean's list by the selected ids. A repeat time is set only
     * for personal dispatches, a null comment is stored as an empty string, and new empty
     * Preferences and Period objects are attached.
     */
    private void createSubscription()
        throws BGException
    {
        final Subscription subscription = new Subscription();
        subscription.setContractId( getContractId() );
        final List<Contact> contacts = dispatchBean.getContacts().stream()
                .filter( contact -> contactsIds.contains( String.valueOf( contact.getId() ) ) ).collect( Collectors.toList() );
        subscription.setContacts( contacts );
        if( getDispatch().isPersonal() ) {
            subscription.setRepeatTime( convertDaysToScheduleTime() );
        }
        subscription.setComment( comment != null ? comment : "" );
        subscription.setDispatch( getDispatch() );
        subscription.setActive( true );
        subscription.setPreferences( new Preferences() );
        subscription.setSubscriptionPeriod( new Period() );
        dispatchService.updateSubscriptions( subscription );
    }

    /**
     * Changes the Subscription object taken from DispatchBean's list in place. Unlike creation, it
     * always sets a repeat time and stores the comment as it is.
     */
    private void editSubscription()
        throws BGException
    {
        subscription.setComment( comment );
        final List<Contact> contacts = dispatchBean.getContacts().stream()
                .filter( contact -> contactsIds.contains( String.valueOf( contact.getId() ) ) ).collect( Collectors.toList() );
        subscription.setContacts( contacts );
        subscription.setRepeatTime( convertDaysToScheduleTime() );
        dispatchService.updateSubscriptions( subscription );
    }

    /**
     * Очищает массивы контактов и дней, завершает форму подписки
     */
    public void endSubscribe()
    {
        // Sets the step field directly rather than through setStep. The conversation is ended only
        // when it is not transient.
        step = 0;
        navigationBean.setSubPage( "dispatches" );
        contactsIds = null;
        daysIds = null;
        dispatchBean.populateSubscriptions();
        if( !conversation.isTransient() ) {
            conversation.end();
        }
    }

    public List<Contact> getContactListByCurrentDispatch()
        throws BGException
    {
        // An unknown dispatchId falls back to a new Dispatch, so the filter compares against that
        // object's default contact type id instead of failing.
        final Dispatch currentDispatch = dispatches.get().stream().filter( dispatch -> dispatch.getId() == dispatchId ).findAny().orElse(new Dispatch());
        final List<Contact> contacts = dispatchBean.getContacts();
        return contacts.stream().filter( contact -> contact.getContactTypeId() == currentDispatch.getContactTypeId() ).collect( Collectors.toList() );
    }

    /**
     * Packs only the day of week, from daysIds with 1 as the second argument. Hour and minute are
     * packed from a single "0", and month and day are set to 0.
     */
    private ScheduleTime convertDaysToScheduleTime()
    {
        final ScheduleTime time = new ScheduleTime();
        time.setMonth(0);
        time.setDayOfWeek( (int) Utils.packValues( daysIds, 1 ) );
        time.setDay(0);
        time.setHour( (int) Utils.packValues( Utils.toList( "0" ), 0 ) );
        time.setMin( (int) Utils.packValues( Utils.toList( "0" ), 0 ) );

        return time;
    }

    /**
     * Parses the comma-separated day-of-week string. A one-character item is added as it is, and
     * any other item is read as a range from its first and third characters, so "1-5,7" gives
     * {1,2,3,4,5,7}. Any exception stops parsing and returns the ids collected so far; an empty
     * string gives an empty set.
     */
    private Set<String> convertScheduleTimeStringToSetIds( Subscription subscription )
    {
        final Set<String> result = new HashSet<>();
        String days = subscription.getRepeatTime().getDayOfWeekAsString();
        if( !Utils.isEmptyString( days ) ) {
            try {
                final String[] daysIdsArray = days.split( "," );
                for( int i = 0; i < daysIdsArray.length; i++ ) {
                    if( daysIdsArray[ i ].length() == 1 ) {
                        result.add( daysIdsArray[ i ] );
                    }
                    else {
                        // range such as "1-5"
                        final int beginId = Character.getNumericValue( daysIdsArray[ i ].charAt( 0 ) );
                        final int endId = Character.getNumericValue( daysIdsArray[ i ].charAt( 2 ) );
                        for (int j = beginId; j <= endId; j++) {
                            result.add( String.valueOf( j ) );
                        }
                    }
                }
            } catch( Exception ignored ) {
            }
        }

        return result;
    }
}
