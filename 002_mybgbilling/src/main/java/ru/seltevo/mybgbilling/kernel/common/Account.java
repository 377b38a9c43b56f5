package ru.seltevo.mybgbilling.kernel.common;

import java.time.LocalDate;

import ru.seltevo.common.model.IdTitle;

/**
 * An account (a telephone number, a login) of a module's plain XML reports: id and title, and the days it is in
 * force when the billing server names them.
 */
public class Account extends IdTitle {

    private static final long serialVersionUID = 1L;

    /**
     * Both dates stay null unless set; nothing here checks that dateFrom comes before dateTo.
     */
    private LocalDate dateFrom;
    private LocalDate dateTo;

    public LocalDate getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(LocalDate dateFrom) {
        this.dateFrom = dateFrom;
    }

    public LocalDate getDateTo() {
        return dateTo;
    }

    public void setDateTo(LocalDate dateTo) {
        this.dateTo = dateTo;
    }
}
