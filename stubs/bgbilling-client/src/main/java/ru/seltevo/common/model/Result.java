/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of a list, with the page that says where it lies in the whole. */
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Empty, not null, when an empty list arrives (it travels as no elements at all). */
    private List<T> list = new ArrayList<>();
    private Page page;

    public Result() {
    }

    public Result(List<T> list, Page page) {
        this.list = list;
        this.page = page;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
