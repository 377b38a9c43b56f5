/*
 * Tests editing a subscription through DispatchSubscribeBean. Each collaborator is written by
 * reflection into the field of the class that declares it: a DispatchBean holding the subscription
 * and contact lists, and a DispatchService proxy that keeps each subscription passed to
 * updateSubscriptions. A Conversation proxy reports itself transient, and a NavigationBean's
 * subPage shows where the bean moved. The test begins the edit, checks the form's days and page,
 * sets a comment, subscribes, and checks what was saved.
 */
package ru.seltevo.mybgbilling.plugins.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.enterprise.context.Conversation;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Contact;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Dispatch;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Subscription;
import ru.seltevo.bgbilling.plugins.dispatch.common.service.DispatchService;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.ScheduleTime;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.AbstractConversationBean;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

/** Editing a subscription: its days (with ranges) come into the form and go back unchanged with the new comment. */
class DispatchSubscribeBeanTest {

    private final DispatchSubscribeBean bean = new DispatchSubscribeBean();
    private final DispatchBean dispatchBean = new DispatchBean();
    /**
     * Holds the first argument of each updateSubscriptions call, in call order.
     */
    private final List<Subscription> saved = new ArrayList<>();

    @Test
    void editKeepsTheDaysOfTheSubscription() throws Exception {
        Contact contact = new Contact();
        contact.setId(4);
        Dispatch dispatch = new Dispatch();
        dispatch.setId(2);
        ScheduleTime time = new ScheduleTime();
        // 0b0011101 sets bits 0, 2, 3 and 4. The test expects day ids 1, 3, 4 and 5, so bit n
        // shows as id n+1.
        time.setDayOfWeek(0b0011101);
        Subscription subscription = new Subscription();
        subscription.setId(9);
        subscription.setDispatch(dispatch);
        subscription.setContacts(List.of(contact));
        subscription.setRepeatTime(time);
        DispatchService service = (DispatchService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DispatchService.class}, (proxy, method, args) -> {
            if (method.getName().equals("updateSubscriptions")) {
                saved.add((Subscription) args[0]);
            }
            // All other service methods return null.
            return null;
        });
        set(DispatchBean.class, dispatchBean, "subscriptions", Async.of(() -> List.of(subscription)));
        set(DispatchBean.class, dispatchBean, "contacts", Async.of(() -> List.of(contact)));
        set(DispatchBean.class, dispatchBean, "dispatchService", service);
        set(DispatchSubscribeBean.class, bean, "dispatchService", service);
        set(DispatchSubscribeBean.class, bean, "dispatchBean", dispatchBean);
        set(AbstractConversationBean.class, bean, "conversation", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Conversation.class},
                (proxy, method, args) -> method.getName().equals("isTransient") ? true : null));
        // A real NavigationBean, so the test can read back the subPage the bean sets.
        NavigationBean navigationBean = new NavigationBean();
        set(AbstractBean.class, bean, "navigationBean", navigationBean);

        // Id 9 is looked up among the DispatchBean's subscriptions. The form must then hold the
        // mask's days and the page must be subscribeDispatch.
        bean.beginEditSubscribtion(9);
        assertEquals(Set.of("1", "3", "4", "5"), bean.getDaysIds());
        assertEquals("subscribeDispatch", navigationBean.getSubPage());
        bean.setComment("по будням");
        // The saved subscription must carry the same mask and the new comment, and the page then
        // returns to dispatches.
        bean.subscribe();
        assertEquals(0b0011101, saved.get(0).getRepeatTime().getDayOfWeek());
        assertEquals("по будням", saved.get(0).getComment());
        assertEquals("dispatches", navigationBean.getSubPage());
    }

    /**
     * getDeclaredField skips inherited fields, so clazz must be the declaring class, for example
     * AbstractBean for navigationBean.
     */
    private static void set(Class<?> clazz, Object target, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
