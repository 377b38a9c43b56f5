/*
 * Lists the current contract's bill and invoice documents page by page, and downloads or deletes
 * them through the injected BillService. populate picks the list for the current sub-page. Each
 * populate* method starts an async load with the current page setting and then replaces the page
 * holder with one that reads the page back from the loaded result. Setters store a page chosen by
 * the view, which is used by the next populate call.
 */
package ru.seltevo.mybgbilling.modules.bill;

import jakarta.inject.Named;
import jakarta.servlet.ServletException;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.modules.bill.common.bean.BillDocument;
import ru.seltevo.bgbilling.modules.bill.common.bean.InvoiceDocument;
import ru.seltevo.bgbilling.modules.bill.common.service.BillService;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class BillBean
    extends AbstractBean {

    @BGInject
    private BillService billService;

    /**
     * Stays null until the first populate; until then the list getter returns null.
     */
    private Async<Result<BillDocument>> billDocumentList;
    /**
     * Page(1, 15) is the default before any load, and whenever neither a result nor a page set by
     * the view provides one.
     */
    private Lazy<Page> billDocumentListPage = Lazy.of(() -> new Page(1, 15));

    private Async<Result<InvoiceDocument>> invoiceDocumentList;
    private Lazy<Page> invoiceDocumentListPage = Lazy.of(() -> new Page(1, 15));

    @Override
    protected void init() throws BGException {
        super.init();
        populate();
    }

    public void populate() throws BGException {
        // Any sub-page other than "invoices" shows bills.
        switch (navigationBean.getSubPage()) {
            case "invoices":
                populateInvoices();
                break;
            default: // bills
                populateBills();
                break;
        }
    }

    public void populateBills() throws BGException {
        // The page is read before the async task is created, so the query uses the page set at
        // this moment, for example one just stored by setBillDocumentListPage.
        final Page page = billDocumentListPage.get();
        Async<Result<BillDocument>> result = billDocumentList = Async.of(() -> {
            return billService.billDocumentListForContract(getContractId(), page);
        });
        // The new holder waits for the load on its first get and takes the page from the result,
        // falling back to Page(1, 15) if the result or its page is null.
        billDocumentListPage = Lazy.of(() -> {
            return Optional.ofNullable(result).map(Async::get).map(Result::getPage).orElseGet(() -> new Page(1, 15));
        });
    }

    public void populateInvoices() throws BGException {
        final Page page = invoiceDocumentListPage.get();
        Async<Result<InvoiceDocument>> result = invoiceDocumentList = Async.of(() -> {
            return billService.invoiceDocumentListForContract(getContractId(), true, page);
        });
        invoiceDocumentListPage = Lazy.of(() -> {
            return Optional.ofNullable(result).map(Async::get).map(Result::getPage).orElseGet(() -> new Page(1, 15));
        });
    }

    public List<BillDocument> getBillDocumentList() {
        // Blocks until the load finishes. Returns null if nothing was loaded yet or the result or
        // its list is null.
        return Optional.ofNullable(billDocumentList)
            .map(Async::get)
            .map(Result::getList)
            .orElse(null);
    }

    public Page getBillDocumentListPage() {
        return billDocumentListPage.get();
    }

    public void setBillDocumentListPage(Page page) {
        // A null page falls back to Page(1, 15). The value takes effect only at the next
        // populateBills.
        billDocumentListPage = Lazy.of(() -> {
            return page != null ? page : new Page(1, 15);
        });
    }

    public List<InvoiceDocument> getInvoiceDocumentList() {
        return Optional.ofNullable(invoiceDocumentList)
            .map(Async::get)
            .map(Result::getList)
            .orElse(null);
    }

    public Page getInvoiceDocumentListPage() {
        return invoiceDocumentListPage.get();
    }

    public void setInvoiceDocumentListPage(Page page) {
        invoiceDocumentListPage = Lazy.of(() -> {
            return page != null ? page : new Page(1, 15);
        });
    }

    public void downloadBillDocument(int id) throws ServletException, IOException, BGException {
        downloadDocument(false, id);
    }

    public void downloadInvoiceDocument(int id) throws ServletException, IOException, BGException {
        downloadDocument(true, id);
    }

    /**
     * Both downloads share this path, and the invoice flag picks which service call fetches the
     * file.
     */
    private void downloadDocument(boolean invoice, int id) throws ServletException, IOException, BGException {
        FileDto fileDto = null;
        if (invoice) {
            fileDto = billService.invoiceDocumentDownload(getContractId(), id);
        } else {
            fileDto = billService.billDocumentDownload(getContractId(), id);
        }
        writeToOutput(fileDto, false);
    }

    public void deleteBillDocument(int id) throws BGException {
        // The loaded list is not refreshed here; a later populateBills is needed to drop the
        // deleted bill from it.
        billService.billDocumentDelete(getContractId(), id, true);
    }
}
