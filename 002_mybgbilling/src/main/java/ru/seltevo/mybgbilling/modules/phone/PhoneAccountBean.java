/*
 * Session-scoped bean behind three phone report views of a contract: totals, per-destination and
 * per-service breakdowns. populate picks one by the navigation sub page. Each populate method
 * reads the selected account ids, the date range and its own current page from PhoneBean, wraps a
 * requestXml call to the phone module in a supplier, and replaces its page supplier with one that
 * PhoneBean derives from that report's paging attributes. The getters return null for a report
 * that has not been populated yet.
 */
package ru.seltevo.mybgbilling.modules.phone;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.common.utils.Utils;

@Named
@SessionModuleScoped
@BGInjection
public class PhoneAccountBean extends AbstractBean implements Serializable {
    private static final long serialVersionUID = 1540623437095557110L;
    private static final Logger logger = LogManager.getLogger();

    @Inject
    private PhoneBean phoneBean;

    @Inject
    private transient MyApplicationBean.HttpRequest httpRequest;

    /**
     * Each report has a document supplier, null until its populate method runs, and a page
     * supplier that starts as Page(1, 15) and is replaced after every request.
     */
    private Supplier<Document> total;
    private Supplier<Page> totalPage = Lazy.of(() -> new Page(1, 15));
    private Supplier<Document> destinations;
    private Supplier<Page> destinationsPage = Lazy.of(() -> new Page(1, 15));
    private Supplier<Document> services;
    private Supplier<Page> servicesPage = Lazy.of(() -> new Page(1, 15));

    @Override
    protected void init() throws BGException {
        super.init();
    }

    public void populate() throws BGException {
        // "destination" and "service" load those reports; any other sub page value falls through
        // to the totals report.
        switch (Utils.maskNull(navigationBean.getSubPage())) {
            case "destination":
                populateDestinations();
                break;
            case "service":
                populateServices();
                break;
            default:
                populateTotal();
        }
    }

    public Document getTotal() {
        return total != null ? total.get() : null;
    }

    public Page getTotalPage() {
        return totalPage.get();
    }

    public void populateTotal() throws BGException {
        // Inputs are copied into final locals before the supplier is built, so the request uses
        // the ids, dates and page as they were at this call even if PhoneBean state changes before
        // the supplier runs.
        final Set<Integer> clientItemIds = phoneBean.getAccountIds();
        final Page page = getTotalPage();
        final LocalDate dateFrom = phoneBean.getDateFrom();
        final LocalDate dateTo = phoneBean.getDateTo();

        // The report name picks the breakdown; the three populate methods differ only in it
        // (ReportAmount, ReportDirect, ReportService) and in which fields they store.
        total = Async.of(() -> httpRequest.requestXml("phone", getModuleId(), "ReportAmount", getContractId(),
                "items", Utils.toString(clientItemIds),
                "date1", dateFrom,
                "date2", dateTo,
                "pageIndex", page.getPageIndex(),
                "pageSize", page.getPageSize()));

        // The page passed here is the one used for the request, so if the report yields no
        // document the next page view keeps showing it.
        totalPage = phoneBean.getPage(total, page);
    }

    public Document getDestinations() {
        return destinations != null ? destinations.get() : null;
    }

    public Page getDestinationsPage() {
        return destinationsPage.get();
    }

    public void populateDestinations() throws BGException {
        final Set<Integer> clientItemIds = phoneBean.getAccountIds();
        final LocalDate dateFrom = phoneBean.getDateFrom();
        final LocalDate dateTo = phoneBean.getDateTo();
        final Page page = getDestinationsPage();

        destinations = Async.of(() -> httpRequest.requestXml("phone", getModuleId(), "ReportDirect", getContractId(),
                "items", Utils.toString(clientItemIds),
                "date1", dateFrom,
                "date2", dateTo,
                "pageIndex", page.getPageIndex(),
                "pageSize", page.getPageSize()));

        destinationsPage = phoneBean.getPage(destinations, page);
    }



    public Document getServices() {
        return services != null ? services.get() : null;
    }

    public Page getServicesPage() {
        return servicesPage.get();
    }

    public void populateServices() throws BGException {
        final Set<Integer> clientItemIds = phoneBean.getAccountIds();
        final LocalDate dateFrom = phoneBean.getDateFrom();
        final LocalDate dateTo = phoneBean.getDateTo();
        final Page page = getServicesPage();

        services = Async.of(() -> httpRequest.requestXml("phone", getModuleId(), "ReportService", getContractId(),
                "items", Utils.toString(clientItemIds),
                "date1", dateFrom,
                "date2", dateTo,
                "pageIndex", page.getPageIndex(),
                "pageSize", page.getPageSize()));

        servicesPage = phoneBean.getPage(services, page);
    }
}
