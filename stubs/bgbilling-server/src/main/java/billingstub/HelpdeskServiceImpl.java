/* Billing server stand-in: the helpdesk, topics of contracts with their messages and files. */
package billingstub;

import jakarta.activation.DataHandler;
import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Message;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Topic;
import ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskService;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

@WebService(endpointInterface = "ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskService", serviceName = "HelpdeskService", targetNamespace = "http://service.common.helpdesk.plugins.bgbilling.seltevo.ru/", portName = "HelpdeskServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class HelpdeskServiceImpl extends Endpoint implements HelpdeskService {

    /** The categories (parentId 0), each with its subcategories. */
    @Override
    public MapHolder<IdTitle, List<IdTitle>> categoryMapForContract(int contractId) throws BGException {
        Map<IdTitle, List<IdTitle>> result = new LinkedHashMap<>();
        for (Map<String, Object> category : state().find("helpdeskCategories", r -> State.integer(r, "parentId") == 0)) {
            int id = State.integer(category, "id");
            result.put(new IdTitle(id, State.string(category, "title")), state().find("helpdeskCategories", r -> State.integer(r, "parentId") == id)
                    .stream().map(r -> new IdTitle(State.integer(r, "id"), State.string(r, "title"))).collect(Collectors.toList()));
        }
        return new MapHolder<>(result);
    }

    @Override
    public Result<Topic> topicList(int contractId, int id, boolean closed, Date dateFrom, Date dateTo, String title, String message, Page page) throws BGException {
        List<Topic> found = state().find("helpdeskTopics", r -> State.integer(r, "contractId") == contractId
                && (id <= 0 || State.integer(r, "id") == id)
                && State.flag(r, "closed") == closed
                && (dateFrom == null || !State.date(r, "dateOpen").before(dateFrom))
                && (dateTo == null || !State.date(r, "dateOpen").after(dateTo))
                && (title == null || title.isBlank() || State.string(r, "title").toLowerCase().contains(title.toLowerCase()))
                && (message == null || message.isBlank() || state().find("helpdeskMessages", m -> State.integer(m, "topicId") == State.integer(r, "id")
                        && State.string(m, "body").toLowerCase().contains(message.toLowerCase())).size() > 0))
                .stream().map(r -> topic(r, false)).sorted(Comparator.comparing(Topic::getId).reversed()).collect(Collectors.toList());
        Page result = page != null ? page : new Page(0, 0);
        result.setRecordCount(found.size());
        if (result.getPageSize() > 0) {
            int from = Math.min(found.size(), result.getPageFirstRecordNumber());
            found = found.subList(from, Math.min(found.size(), from + result.getPageSize()));
        }
        return new Result<>(new ArrayList<>(found), result);
    }

    @Override
    public Topic topicGet(int topicId, boolean withMessages) throws BGException {
        Map<String, Object> record = state().byId("helpdeskTopics", topicId);
        return record != null ? topic(record, withMessages) : null;
    }

    /** The manager's messages of the topic count as read by the customer. */
    @Override
    public void topicMarkReadByCustomer(int contractId, int topicId) throws BGException {
        Map<String, Object> topic = state().byId("helpdeskTopics", topicId);
        if (topic != null && State.integer(topic, "contractId") == contractId) {
            state().find("helpdeskMessages", m -> State.integer(m, "topicId") == topicId).forEach(m -> m.put("read", true));
        }
    }

    @Override
    public int[] topicCreate(Topic topic, Message message) throws BGException {
        Map<String, Object> record = new HashMap<>();
        synchronized (state()) {
            record.put("id", state().nextId("helpdeskTopics"));
            record.put("contractId", topic.getContractId());
            record.put("title", topic.getTitle());
            record.put("categoryId", topic.getCategoryId());
            record.put("subcategoryId", topic.getSubcategoryId());
            record.put("comm", topic.getComm());
            record.put("commValue", topic.getCommValue());
            record.put("dateOpen", LocalDate.now().toString());
            record.put("closed", false);
            state().add("helpdeskTopics", record);
        }
        message.setTopicId(State.integer(record, "id"));
        message.setId(0);
        return new int[] {State.integer(record, "id"), messageUpdate(message)};
    }

    @Override
    public void topicUpdateState(int contractId, int topicId, boolean closed) throws BGException {
        Map<String, Object> topic = state().byId("helpdeskTopics", topicId);
        if (topic == null || State.integer(topic, "contractId") != contractId) {
            throw new BGIllegalAccessException();
        }
        topic.put("closed", closed);
        topic.put("dateClose", closed ? LocalDate.now().toString() : null);
    }

    /** A new message (id 0) is added to its topic; an existing one gets the new text. */
    @Override
    public int messageUpdate(Message message) throws BGException {
        synchronized (state()) {
            Map<String, Object> record = message.getId() > 0 ? state().byId("helpdeskMessages", message.getId()) : null;
            if (record == null) {
                record = new HashMap<>();
                record.put("id", state().nextId("helpdeskMessages"));
                record.put("topicId", message.getTopicId());
                record.put("userIdFrom", message.getUserIdFrom());
                record.put("date", LocalDate.now().toString());
                record.put("uuid", message.getUuid());
                record.put("read", message.getUserIdFrom() == 0);
                state().add("helpdeskMessages", record);
            }
            record.put("body", message.getBody());
            return State.integer(record, "id");
        }
    }

    @Override
    public void fileUpload(String messageId, String uuid, String fileName, long size, Holder<DataHandler> data) throws BGException {
        Map<String, Object> record = new HashMap<>();
        try {
            record.put("data", data.value.getInputStream().readAllBytes());
        } catch (IOException e) {
            throw new BGException(e);
        }
        synchronized (state()) {
            record.put("id", state().nextId("helpdeskFiles"));
            record.put("messageId", Integer.parseInt(messageId));
            record.put("uuid", uuid);
            record.put("title", fileName);
            state().add("helpdeskFiles", record);
        }
        data.value = null;
    }

    /** A file of a topic of the contract; any other is refused. */
    @Override
    public FileDto fileDownload(int fileId, int contractId) throws BGException {
        Map<String, Object> file = state().byId("helpdeskFiles", fileId);
        Map<String, Object> message = file != null ? state().first("helpdeskMessages", m -> owns(m, file)) : null;
        Map<String, Object> topic = message != null ? state().byId("helpdeskTopics", State.integer(message, "topicId")) : null;
        if (topic == null || State.integer(topic, "contractId") != contractId) {
            throw new BGIllegalAccessException();
        }
        FileDto result = new FileDto();
        result.setServerFile(serverFile(file));
        result.setContentType("application/octet-stream");
        result.setData(Base64.getEncoder().encodeToString(bytes(file)));
        return result;
    }

    private Topic topic(Map<String, Object> record, boolean withMessages) {
        Topic topic = new Topic();
        topic.setId(State.integer(record, "id"));
        topic.setContractId(State.integer(record, "contractId"));
        topic.setTitle(State.string(record, "title"));
        topic.setCategoryId(State.integer(record, "categoryId"));
        topic.setSubcategoryId(State.integer(record, "subcategoryId"));
        topic.setComm(State.integer(record, "comm"));
        topic.setCommValue(State.string(record, "commValue"));
        topic.setDateOpen(State.date(record, "dateOpen"));
        topic.setDateClose(State.date(record, "dateClose"));
        List<Map<String, Object>> messages = state().find("helpdeskMessages", m -> State.integer(m, "topicId") == topic.getId());
        topic.setMessageNewManagerCount((int) messages.stream().filter(m -> State.integer(m, "userIdFrom") > 0 && !State.flag(m, "read")).count());
        if (withMessages) {
            topic.setMessages(messages.stream().sorted(Comparator.comparing(m -> State.integer(m, "id"))).map(this::message).collect(Collectors.toList()));
        }
        return topic;
    }

    private Message message(Map<String, Object> record) {
        Message message = new Message();
        message.setId(State.integer(record, "id"));
        message.setTopicId(State.integer(record, "topicId"));
        message.setUserIdFrom(State.integer(record, "userIdFrom"));
        message.setDateFrom(State.date(record, "date"));
        message.setUuid(State.string(record, "uuid"));
        message.setBody(State.string(record, "body"));
        message.setFiles(state().find("helpdeskFiles", f -> owns(record, f)).stream().map(HelpdeskServiceImpl::serverFile).collect(Collectors.toList()));
        return message;
    }

    /** A file belongs to the message of its id, or (uploaded before the message was saved) of its uuid. */
    private static boolean owns(Map<String, Object> message, Map<String, Object> file) {
        return State.integer(file, "messageId") > 0 ? State.integer(file, "messageId") == State.integer(message, "id")
                : file.get("uuid") != null && Objects.equals(file.get("uuid"), message.get("uuid"));
    }

    static BGServerFile serverFile(Map<String, Object> record) {
        BGServerFile file = new BGServerFile();
        file.setId(State.integer(record, "id"));
        file.setTitle(State.string(record, "title"));
        file.setSize(bytes(record).length);
        return file;
    }

    /** The file's data: bytes that were uploaded, or the text of the seed data. */
    static byte[] bytes(Map<String, Object> record) {
        Object data = record.get("data");
        return data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
    }
}
