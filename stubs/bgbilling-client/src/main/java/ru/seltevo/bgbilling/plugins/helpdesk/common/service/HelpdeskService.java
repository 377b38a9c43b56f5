/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.helpdesk.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Message;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Topic;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

/** The helpdesk: topics of a contract, their messages and attached files. */
@WebService
@XmlSeeAlso({Topic.class, IdTitle.class})
public interface HelpdeskService {

    /** The categories a contract may open topics in, each with its subcategories. */
    MapHolder<IdTitle, List<IdTitle>> categoryMapForContract(int contractId) throws BGException;

    /** The open (or closed) topics of a contract, newest first; a page of size 0 gives them all. */
    Result<Topic> topicList(int contractId, int id, boolean closed, Date dateFrom, Date dateTo, String title, String message, Page page) throws BGException;

    Topic topicGet(int topicId, boolean withMessages) throws BGException;

    void topicMarkReadByCustomer(int contractId, int topicId) throws BGException;

    /** Creates the topic with its first message; gives {topicId, messageId}. */
    int[] topicCreate(Topic topic, Message message) throws BGException;

    void topicUpdateState(int contractId, int topicId, boolean closed) throws BGException;

    /** Saves a message; files uploaded before with its uuid are attached to it. Gives its id. */
    int messageUpdate(Message message) throws BGException;

    /** Uploads a file of the message with this id, or (id 0) of the message that will be saved with this uuid. */
    void fileUpload(String messageId, String uuid, String fileName, long size, Holder<DataHandler> data) throws BGException;

    /** A file of a topic of the contract. */
    FileDto fileDownload(int fileId, int contractId) throws BGException;
}
