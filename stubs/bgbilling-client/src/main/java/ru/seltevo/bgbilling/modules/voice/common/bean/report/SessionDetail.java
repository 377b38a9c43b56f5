/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.voice.common.bean.report;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** A group of the detail report (an account, a destination): its calls, total time and cost, and its parts. */
public class SessionDetail<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private int count;
    private long duration;
    private BigDecimal amount;
    private List<T> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
