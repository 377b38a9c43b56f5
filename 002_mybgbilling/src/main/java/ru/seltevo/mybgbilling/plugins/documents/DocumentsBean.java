/*
 * Loads the documents attached to the current contract for display and streams one of their files
 * to the response. init fills the list only when the documents plugin is enabled; otherwise
 * getDocuments keeps returning the initial empty list. populateDocuments replaces the supplier
 * with one built by Expirable.asyncOf with a 25-second argument. Its task fetches the document
 * list, then fetches each document's files and status log in parallel before returning the
 * assembled DocumentFiles list.
 */
package ru.seltevo.mybgbilling.plugins.documents;

import jakarta.activation.DataHandler;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.xml.ws.Holder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;
import ru.seltevo.bgbilling.plugins.documents.common.bean.Document;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentJournal;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentStatus;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentType;
import ru.seltevo.bgbilling.plugins.documents.common.service.DocumentsService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.concurrent.ConcurrentUtils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.model.Period;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class DocumentsBean extends AbstractBean implements Serializable {

    private static final long serialVersionUID = 1540623437095557110L;

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private Configuration configuration;

    @BGInject
    private DocumentsService documentsService;

    @BGInject(type = DocumentJournal.class)
    private Directory<DocumentJournal> journalDirectory;

    @BGInject(type = DocumentType.class)
    private Directory<DocumentType> typeDirectory;

    @BGInject(type = DocumentStatus.class)
    private Directory<DocumentStatus> statusDirectory;

	/**
	 * Starts as an empty-list supplier, so getDocuments works before or without populateDocuments,
	 * which is the only code that replaces it.
	 */
	private Supplier<List<DocumentFiles>> documents = () -> Collections.emptyList();

    @Override
    protected void init() throws BGException
    {
        super.init();
        if (configuration.isPluginEnabled("documents")) {
            populateDocuments();
        }
    }

    public List<DocumentFiles> getDocuments() throws BGException
    {
        return documents.get();
    }

    /**
     * An id with no directory entry yields an empty string rather than null, so the page can print
     * the result directly.
     */
    public String getStatusById(int statusId) throws BGException {

        DocumentStatus status = statusDirectory.get(statusId);

        if (status != null) {
            return status.getTitle();
        } else {
            return "";
        }

    }

    public void populate() throws BGException
    {
    }


    /**
     * Only assigns the new supplier; the service calls run inside the lambda given to
     * Expirable.asyncOf, and getDocuments reaches their result through that supplier.
     */
    public void populateDocuments() throws BGException
    {
        logger.info("Получение документов по договору с id = " + getContractId());

        documents = Expirable.asyncOf(() -> {
            List<Document> documentList = Utils.maskNull(documentsService.getDocumentList(getContractId(), null, new Period()));

            List<DocumentFiles> documents = new ArrayList<>();
			List<CompletableFuture<?>> futureList = new ArrayList<>();
			for (Document document : documentList) {
				DocumentFiles documentFiles = new DocumentFiles();
				documentFiles.setId(document.getId());
				documentFiles.setDate(document.getCreateDate());
				documentFiles.setTitle(document.getTitle());

				// Each document adds two futures, one filling its files and one its status log, so
				// three documents give six futures; both write into the DocumentFiles already
				// placed in the result list.
				futureList.add(Async.of(() -> documentsService.getDocumentFileList(document.getId()))
						.thenAccept((files) -> documentFiles.setFiles(files)).getFuture());
				futureList.add(Async.of(() -> documentsService.getDocumentStatusLogList(document.getId()))
						.thenAccept((statusLog) -> documentFiles.setStatusLog(statusLog)).getFuture());

				// Type and journal come synchronously from the directories while this document's
				// two service calls run.
				documentFiles.setType(typeDirectory.get(document.getTypeId()));
				documentFiles.setJournal(journalDirectory.get(document.getJournalId()));
				documents.add(documentFiles);
			}

			try {
				// The list is returned only after every future finishes, so no entry leaves with
				// files or status log unset; any failure while waiting is rethrown as BGException.
				ConcurrentUtils.awaitFutures(futureList); // Ждем завершения выполнения всех асинхронных задач
				return documents;
			} catch (Exception e) {
				throw new BGException(e);
			}
		}, 25, TimeUnit.SECONDS);
    }

    public void downloadFile(String fileId) throws BGException
    {
        logger.info("Скачивание файла с id = " + fileId + ", привязаного к договору с id = " + getContractId());

        if (Utils.isBlankString(fileId)) {
            throw new BGIllegalAccessException();
        }

        // downloadDocumentFile fills this JAX-WS Holder as an out parameter; a blank id or a null
        // returned file both end in BGIllegalAccessException before holder.value is used.
        Holder<DataHandler> holder = new Holder<>();
        BGServerFile file = documentsService.downloadDocumentFile(Utils.parseInt(fileId), getContractId(), holder);

        if (file == null) {
            throw new BGIllegalAccessException();
        }

        writeToOutput(holder.value, file.getTitle(), false);
    }
}
