/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;

/** One page of a list: the asked page (from 1) and size, and the record count the server fills in. */
public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageIndex;
    private int pageSize;
    private int recordCount;
    private Integer pageCount;

    public Page() {
    }

    public Page(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /** The index (from 0) of the first record of this page. */
    public int getPageFirstRecordNumber() {
        return Math.max(0, (pageIndex - 1) * pageSize);
    }

    /**
     * The page count a plain XML answer named, else the one the record count and page size give. It does not travel
     * through the services, where the record count tells it.
     */
    @XmlTransient
    public int getPageCount() {
        if (pageCount != null) {
            return pageCount;
        }
        return pageSize > 0 ? Math.max(1, (recordCount + pageSize - 1) / pageSize) : 1;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
