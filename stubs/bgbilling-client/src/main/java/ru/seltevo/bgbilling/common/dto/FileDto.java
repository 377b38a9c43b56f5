/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common.dto;

import java.io.Serializable;

import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;

/** A file sent by the billing server, its data in Base64. */
public class FileDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String contentType;
    private String data;
    private BGServerFile serverFile;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public BGServerFile getServerFile() {
        return serverFile;
    }

    public void setServerFile(BGServerFile serverFile) {
        this.serverFile = serverFile;
    }
}
