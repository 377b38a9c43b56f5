/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.helpdesk.common.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;

/** A message of a helpdesk topic; userIdFrom 0 is the customer. Files uploaded with its uuid belong to it. */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int topicId;
    private int userIdFrom;
    private Date dateFrom;
    private String uuid;
    private String body;
    private List<BGServerFile> files;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getUserIdFrom() {
        return userIdFrom;
    }

    public void setUserIdFrom(int userIdFrom) {
        this.userIdFrom = userIdFrom;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<BGServerFile> getFiles() {
        return files;
    }

    public void setFiles(List<BGServerFile> files) {
        this.files = files;
    }
}
