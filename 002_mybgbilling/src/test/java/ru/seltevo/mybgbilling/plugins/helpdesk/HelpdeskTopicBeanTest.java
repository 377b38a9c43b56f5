/*
 * Tests adding a reply with attached files in HelpdeskTopicBean. A HelpdeskService proxy logs each
 * fileUpload with its file name, uuid and message id, and each messageUpdate with the message's
 * uuid. It answers topicGet with an empty Topic, returns 7 from any method returning int, and
 * returns null otherwise. Each Part is a proxy whose header carries a file name and whose body is
 * four bytes.
 */
package ru.seltevo.mybgbilling.plugins.helpdesk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jakarta.servlet.http.Part;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Message;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Topic;
import ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskService;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;

/** A reply's files: each filled slot of the five is uploaded under the message's uuid before the message is saved. */
class HelpdeskTopicBeanTest {

    private final HelpdeskTopicBean bean = new HelpdeskTopicBean();
    private final List<String> calls = new ArrayList<>();

    HelpdeskTopicBeanTest() throws Exception {
        set(AbstractBean.class, "contractId", new AtomicInteger(5));
        set(HelpdeskTopicBean.class, "helpdeskService", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HelpdeskService.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                // Arguments are read as message id first, uuid second and file name third.
                case "fileUpload" -> calls.add("upload " + args[2] + " " + args[1] + " of message " + args[0]);
                case "messageUpdate" -> calls.add("save " + ((Message) args[0]).getUuid());
                case "topicGet" -> {
                    return new Topic();
                }
                default -> {
                }
            }
            // Methods with a primitive int return get 7, since returning null there would fail on
            // unboxing.
            return method.getReturnType() == int.class ? 7 : null;
        }));
    }

    private void set(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }

    /**
     * The file name is found only in the header. Size is 4, the stream yields "data", and every
     * other method returns null.
     */
    private static Part part(String fileName) {
        return (Part) Proxy.newProxyInstance(HelpdeskTopicBeanTest.class.getClassLoader(), new Class<?>[] {Part.class}, (proxy, method, args) -> switch (method.getName()) {
            case "getHeader" -> "form-data; name=\"file\"; filename=\"" + fileName + "\"";
            case "getSize" -> 4L;
            case "getInputStream" -> new ByteArrayInputStream("data".getBytes());
            default -> null;
        });
    }

    @Test
    void filledSlotsAreUploadedWithTheMessageUuidThenTheFormIsCleared() throws Exception {
        // Slots 1, 3 and 5 are filled and 2 and 4 are empty, so the test expects three uploads and
        // one save.
        bean.setNewMessage("ответ");
        bean.setNewFile(part("a.txt"));
        bean.setNewFile3(part("c.txt"));
        bean.setNewFile5(part("e.txt"));
        bean.addMessage();
        assertEquals(4, calls.size(), calls.toString());
        // The save must be the fourth and last call, so all uploads come first. Its uuid is taken
        // from that entry.
        String uuid = calls.get(3).substring("save ".length());
        // The uploads are sorted before comparing, so their order among themselves is not checked.
        // Each must carry message id 0 and the saved message's uuid.
        assertEquals(List.of("upload a.txt " + uuid + " of message 0", "upload c.txt " + uuid + " of message 0", "upload e.txt " + uuid + " of message 0"),
                calls.subList(0, 3).stream().sorted().toList());
        // After the save, the text must be empty and the file slots null.
        assertEquals("", bean.getNewMessage());
        assertNull(bean.getNewFile());
        assertNull(bean.getNewFile5());
    }
}
