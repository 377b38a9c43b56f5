/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.documents.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;
import ru.seltevo.bgbilling.plugins.documents.common.bean.Document;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentJournal;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentStatus;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentStatusLog;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentType;
import ru.seltevo.common.model.Period;

/** Documents of contracts, their files and status history. */
@WebService
public interface DocumentsService {

    /** The documents of a contract of the given types (null: all) created in the period. */
    List<Document> getDocumentList(int contractId, List<Integer> typeIds, Period period) throws BGException;

    List<BGServerFile> getDocumentFileList(int documentId) throws BGException;

    List<DocumentStatusLog> getDocumentStatusLogList(int documentId) throws BGException;

    /** A file of a document of the contract, its data in the holder; null when there is no such file. */
    BGServerFile downloadDocumentFile(int fileId, int contractId, Holder<DataHandler> data) throws BGException;

    List<DocumentType> documentTypeList() throws BGException;

    List<DocumentJournal> documentJournalList() throws BGException;

    List<DocumentStatus> documentStatusList() throws BGException;
}
