/*
 * Serializable holder, filled through its setters, for the data of one document shown on the page.
 * files and statusLog are volatile, so a list reference set by one thread becomes visible to
 * another thread that calls the getter, with no locking. The other fields are plain and have no
 * such visibility guarantee.
 */
package ru.seltevo.mybgbilling.plugins.documents;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentJournal;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentStatusLog;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentType;

/**
 * A document of the contract for the page: its own fields with its files, status history, type and journal. The
 * files and the status history are set from background threads.
 */
public class DocumentFiles implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Zero until it is set.
     */
    private int id;
    private Date date;
    private String title;
    /**
     * Null until it is set. volatile covers only the reference; the list itself is stored as
     * given.
     */
    private volatile List<BGServerFile> files;
    private volatile List<DocumentStatusLog> statusLog;
    private DocumentType type;
    private DocumentJournal journal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BGServerFile> getFiles() {
        return files;
    }

    /**
     * Stores the caller's list without copying it, so later changes to that list are seen through
     * getFiles.
     */
    public void setFiles(List<BGServerFile> files) {
        this.files = files;
    }

    public List<DocumentStatusLog> getStatusLog() {
        return statusLog;
    }

    public void setStatusLog(List<DocumentStatusLog> statusLog) {
        this.statusLog = statusLog;
    }

    public DocumentType getType() {
        return type;
    }

    public void setType(DocumentType type) {
        this.type = type;
    }

    public DocumentJournal getJournal() {
        return journal;
    }

    public void setJournal(DocumentJournal journal) {
        this.journal = journal;
    }
}
