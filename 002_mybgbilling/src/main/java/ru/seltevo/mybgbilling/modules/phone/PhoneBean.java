/*
 * Session-scoped holder of the phone module state that the report beans share: the contract's
 * client items (accounts), the subset chosen for reports, and a date range kept within one
 * calendar month. Account lists come from the phone module's ClientItemList request, once without
 * dates and once for the month of dateFrom. getPage turns a report document's paging attributes
 * into a Page for the report beans.
 */
package ru.seltevo.mybgbilling.modules.phone;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Account;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.common.utils.XmlUtils;

@Named
@SessionModuleScoped
@BGInjection
public class PhoneBean extends AbstractBean implements Serializable {
    private static final long serialVersionUID = 1540623437095557110L;
    private static final Logger logger = LogManager.getLogger();

    @Inject
    private transient MyApplicationBean.HttpRequest httpRequest;

    /**
     * All client items of the contract with no period; setAccountIds and setAccountId check
     * against this list.
     */
    private Supplier<List<Account>> accountList;
    private int accountId;
    private IdTitle account;

    /**
     * The ids the reports request. After init it defaults to every account in the period list, and
     * getAccountIds returns null when it was set to null.
     */
    private Supplier<Set<Integer>> accountIds;

    private Supplier<List<Account>> periodAccountList;

    private LocalDate dateFrom;
    private LocalDate dateTo;

    public Set<Integer> getAccountIds() {
        return accountIds != null ? accountIds.get() : null;
    }

    public void setAccountIds(Set<Integer> clientItemIds) {
        if (clientItemIds != null) {
            // Filters the caller's set in place to ids present in the full account list; for
            // example {3, 7} with only account 3 known becomes {3}. That same set object is then
            // returned by getAccountIds.
            clientItemIds.retainAll(getAccountList().stream().map(a -> a.getId()).collect(Collectors.toSet()));
        }
        accountIds = () -> clientItemIds;
    }

    @Override
    protected void init() throws BGException {
        super.init();
        // The default period is the current month, from its first day to its last.
        dateFrom = LocalDate.now().withDayOfMonth(1);
        dateTo = YearMonth.from(dateFrom).atEndOfMonth();
        populate();
        // Must run before the accountIds supplier below, which reads periodAccountList when it is
        // evaluated.
        updatePeriodClientItemList();
        accountIds = Async.of(() -> periodAccountList.get().stream().map(a -> a.getId()).collect(Collectors.toSet()));
    }

    public LocalDate getDateFrom() {
        return dateFrom;
    }

    /**
     * A null date resets to the first day of the current month. The period account list is then
     * fetched again, while dateTo stays as it is until setDateTo runs.
     */
    public void setDateFrom(LocalDate dateFrom) {
        this.dateFrom = dateFrom;
        if (this.dateFrom == null) {
            this.dateFrom = LocalDate.now().withDayOfMonth(1);
        }
        updatePeriodClientItemList();
    }

    public LocalDate getDateTo() {
        return dateTo;
    }

    public void setDateTo(LocalDate dateTo) {
        this.dateTo = dateTo;
        // dateTo is checked against the current dateFrom, so when both are set, dateFrom must be
        // set first. A null dateTo, or one in another month, becomes the last day of dateFrom's
        // month.
        if (this.dateTo == null || !YearMonth.from(dateFrom).equals(YearMonth.from(this.dateTo))) {
            this.dateTo = YearMonth.from(dateFrom).atEndOfMonth();
        }
    }

    public void updatePeriodClientItemList() {
        // The fetch always covers the whole month of dateFrom, whatever dateTo is.
        final LocalDate dateFrom = this.dateFrom != null ? this.dateFrom : LocalDate.now().withDayOfMonth(1);
        final LocalDate dateTo = YearMonth.from(dateFrom).atEndOfMonth();
        periodAccountList = Async.of(() -> {
            List<Account> result = new ArrayList<>();
            try {
                final Document doc = httpRequest.requestXml("phone", getModuleId(), "ClientItemList", getContractId(),
                        "datefrom", dateFrom, "dateto", dateTo);

                for (Element e : XmlUtils.selectElements(doc, "//items/item")) {
                    int id = Utils.parseInt(e.getAttribute("id"));
                    // Items whose id is not above zero are skipped. Any failure is logged and
                    // returns the items collected so far, which may be an empty list.
                    if (id > 0) {
                        Account a = new Account();
                        a.setId(id);
                        a.setTitle(e.getAttribute("title"));
                        result.add(a);
                    }
                }
            } catch (Throwable ex) {
                logger.error(ex.getMessage(), ex);
            }
            return result;
        });
    }

    public List<Account> getPeriodAccountList() {
        return periodAccountList.get();
    }

    public void populate() throws BGException {
        accountList = Async.of(() -> {
            List<Account> result = new ArrayList<>();
            try {
                final Document doc = httpRequest.requestXml("phone", getModuleId(), "ClientItemList", getContractId());

                for (Element e : XmlUtils.selectElements(doc, "//items/item")) {
                    int id = Utils.parseInt(e.getAttribute("id"));
                    if (id > 0) {
                        Account a = new Account();
                        a.setId(id);
                        a.setTitle(e.getAttribute("title"));
                        result.add(a);
                    }
                }
            } catch (Throwable ex) {
                logger.error(ex.getMessage(), ex);
            }
            return result;
        });
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int loginId) throws BGException {
        accountId = loginId;
        account = null;
        for (IdTitle login : getAccountList()) {
            if (login.getId() == loginId) {
                account = login;
                break;
            }
        }
        // An id not found in the full account list leaves accountId 0 and account null.
        if (account == null) {
            accountId = 0;
        }
    }

    public IdTitle getAccount() {
        return account;
    }

    public List<Account> getAccountList() {
        return accountList.get();
    }

    // paging info from the report's table attributes, falling back to the requested page
    Supplier<Page> getPage(Supplier<Document> documentSupplier, Page page) {
        return Lazy.of(() -> {
            Document doc = documentSupplier.get();
            if (doc == null) {
                return page;
            }
            Page result = new Page(1, 15);
            result.setPageIndex(Utils.parseInt(XmlUtils.select(doc, "/data/table/@pageIndex"), page.getPageIndex()));
            result.setPageSize(Utils.parseInt(XmlUtils.select(doc, "/data/table/@pageSize"), page.getPageSize()));
            result.setPageCount(Utils.parseInt(XmlUtils.select(doc, "/data/table/@pageCount"), page.getPageCount()));
            result.setRecordCount(Utils.parseInt(XmlUtils.select(doc, "/data/table/@recordCount"), page.getRecordCount()));
            // The index is capped at the page count; for example, requested page 5 of a report
            // with pageCount 3 becomes 3, and a pageCount of 0 gives index 0.
            result.setPageIndex(Math.min(result.getPageIndex(), result.getPageCount()));
            return result;
        });
    }

}
