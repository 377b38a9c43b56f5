/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.filestorage.common.bean;

import java.io.Serializable;

/** A file kept by the billing server: its id, name and size. */
public class BGServerFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private long size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
