/*
 * Tests how HelpdeskBean fills its topic list and unread count from HelpdeskService. The
 * constructor sets contract 5 and a service proxy that records the arguments of each call. The
 * proxy answers all 17 topics, or only topic 2 when argument 5 is non-null. Topics 1 to 3 each
 * have one unread manager message. The proxy writes the record count into the Page passed as
 * argument 7 and returns that page with the topics.
 */
package ru.seltevo.mybgbilling.plugins.helpdesk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Topic;
import ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;

/** The topic list and the unread count (topics with a manager's message not read), with and without a filter. */
class HelpdeskBeanTest {

    private final HelpdeskBean bean = new HelpdeskBean();
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * When true, only unfiltered calls throw BGException, so the count's source can fail while the
     * filtered list still loads.
     */
    private boolean unfilteredFails;

    /** 17 topics of contract 5; topics 1, 2 and 3 have unread answers. A filtered call gives topic 2 only. */
    HelpdeskBeanTest() throws Exception {
        set(AbstractBean.class, "contractId", new AtomicInteger(5));
        set(HelpdeskBean.class, "helpdeskService", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HelpdeskService.class}, (proxy, method, args) -> {
            calls.add(args);
            // A non-null sixth argument marks the call as filtered.
            boolean filtered = args[5] != null;
            if (!filtered && unfilteredFails) {
                throw new BGException("down");
            }
            List<Topic> topics = new ArrayList<>();
            for (int id = 1; id <= 17; id++) {
                Topic topic = new Topic();
                topic.setId(id);
                topic.setMessageNewManagerCount(id <= 3 ? 1 : 0);
                if (!filtered || id == 2) {
                    topics.add(topic);
                }
            }
            // The page is the caller's own object. Its record count becomes the number of topics
            // returned, 17 unfiltered or 1 filtered.
            Page page = (Page) args[7];
            page.setRecordCount(topics.size());
            return new Result<>(topics, page);
        }));
    }

    private void set(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }

    @Test
    void withoutFilterOneCallGivesThePageAndTheUnreadCount() throws Exception {
        // Index 5 lies past the end. The test expects the last page, index 2, holding 2 of the 17
        // topics.
        bean.getTopicListPage().setPageIndex(5);
        bean.populateTopics();
        assertEquals(2, bean.getTopicList().size(), "a page past the end shows the last one");
        assertEquals(2, bean.getTopicListPage().getPageIndex());
        // The unread count of 3 comes from the same single call as the page.
        assertEquals(3, bean.getUnreadTopicCount());
        assertEquals(1, calls.size());
    }

    @Test
    void withFilterTheUnreadCountIsOfAllTopicsAndZeroWhenItFails() throws Exception {
        // With a title filter, the list holds only topic 2, yet the unread count stays 3, counted
        // over all topics. Once unfiltered calls fail, the filtered list still loads and the count
        // drops to 0.
        bean.setTitle("роутер");
        bean.populateTopics();
        assertEquals(1, bean.getTopicList().size());
        assertEquals(3, bean.getUnreadTopicCount());
        unfilteredFails = true;
        bean.populateTopics();
        assertEquals(1, bean.getTopicList().size());
        assertEquals(0, bean.getUnreadTopicCount());
    }
}
