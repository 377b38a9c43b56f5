/* Billing server stand-in: documents of contracts, their files and status history. */
package billingstub;

import jakarta.activation.DataHandler;
import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;
import jakarta.mail.util.ByteArrayDataSource;
import jakarta.xml.ws.Holder;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;
import ru.seltevo.bgbilling.plugins.documents.common.bean.Document;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentJournal;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentStatus;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentStatusLog;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentType;
import ru.seltevo.bgbilling.plugins.documents.common.service.DocumentsService;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

@WebService(endpointInterface = "ru.seltevo.bgbilling.plugins.documents.common.service.DocumentsService", serviceName = "DocumentsService", targetNamespace = "http://service.common.documents.plugins.bgbilling.seltevo.ru/", portName = "DocumentsServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class DocumentsServiceImpl extends Endpoint implements DocumentsService {

    @Override
    public List<Document> getDocumentList(int contractId, List<Integer> typeIds, Period period) throws BGException {
        return state().find("documents", r -> State.integer(r, "contractId") == contractId
                && (typeIds == null || typeIds.isEmpty() || typeIds.contains(State.integer(r, "typeId")))
                && (period == null || period.getDateFrom() == null || !State.date(r, "createDate").before(period.getDateFrom()))
                && (period == null || period.getDateTo() == null || !State.date(r, "createDate").after(period.getDateTo())))
                .stream().map(r -> {
                    Document document = new Document();
                    document.setId(State.integer(r, "id"));
                    document.setTitle(State.string(r, "title"));
                    document.setCreateDate(State.date(r, "createDate"));
                    document.setTypeId(State.integer(r, "typeId"));
                    document.setJournalId(State.integer(r, "journalId"));
                    return document;
                }).sorted(Comparator.comparing(Document::getCreateDate).reversed()).collect(Collectors.toList());
    }

    @Override
    public List<BGServerFile> getDocumentFileList(int documentId) throws BGException {
        return state().find("documentFiles", r -> State.integer(r, "documentId") == documentId).stream()
                .map(HelpdeskServiceImpl::serverFile).collect(Collectors.toList());
    }

    @Override
    public List<DocumentStatusLog> getDocumentStatusLogList(int documentId) throws BGException {
        return state().find("documentStatusLog", r -> State.integer(r, "documentId") == documentId).stream().map(r -> {
            DocumentStatusLog log = new DocumentStatusLog();
            log.setStatusId(State.integer(r, "statusId"));
            log.setDate(State.date(r, "date"));
            log.setComment(State.string(r, "comment"));
            return log;
        }).sorted(Comparator.comparing(DocumentStatusLog::getDate)).collect(Collectors.toList());
    }

    /** A file of a document of the contract; null for any other. */
    @Override
    public BGServerFile downloadDocumentFile(int fileId, int contractId, Holder<DataHandler> data) throws BGException {
        Map<String, Object> file = state().byId("documentFiles", fileId);
        Map<String, Object> document = file != null ? state().byId("documents", State.integer(file, "documentId")) : null;
        if (document == null || State.integer(document, "contractId") != contractId) {
            return null;
        }
        data.value = new DataHandler(new ByteArrayDataSource(HelpdeskServiceImpl.bytes(file), "application/octet-stream"));
        return HelpdeskServiceImpl.serverFile(file);
    }

    @Override
    public List<DocumentType> documentTypeList() throws BGException {
        return list("documentTypes", DocumentType::new);
    }

    @Override
    public List<DocumentJournal> documentJournalList() throws BGException {
        return list("documentJournals", DocumentJournal::new);
    }

    @Override
    public List<DocumentStatus> documentStatusList() throws BGException {
        return list("documentStatuses", DocumentStatus::new);
    }

    private <T extends IdTitle> List<T> list(String name, Supplier<T> factory) {
        return state().find(name, r -> true).stream().map(r -> {
            T item = factory.get();
            item.setId(State.integer(r, "id"));
            item.setTitle(State.string(r, "title"));
            return item;
        }).collect(Collectors.toList());
    }
}
