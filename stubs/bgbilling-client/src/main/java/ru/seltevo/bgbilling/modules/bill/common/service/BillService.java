/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.bill.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.modules.bill.common.bean.BankAccount;
import ru.seltevo.bgbilling.modules.bill.common.bean.BillDocument;
import ru.seltevo.bgbilling.modules.bill.common.bean.DocType;
import ru.seltevo.bgbilling.modules.bill.common.bean.DocumentPosition;
import ru.seltevo.bgbilling.modules.bill.common.bean.InvoiceDocument;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

/** Bills and invoices of contracts: lists, files, deletion and creation from a document type's positions. */
@WebService
@XmlSeeAlso({BillDocument.class, InvoiceDocument.class})
public interface BillService {

    Result<BillDocument> billDocumentListForContract(int contractId, Page page) throws BGException;

    Result<InvoiceDocument> invoiceDocumentListForContract(int contractId, boolean customer, Page page) throws BGException;

    FileDto billDocumentDownload(int contractId, int billId) throws BGException;

    FileDto invoiceDocumentDownload(int contractId, int invoiceId) throws BGException;

    void billDocumentDelete(int contractId, int billId, boolean customer) throws BGException;

    List<DocType> documentSpecListForCustomer(int contractId) throws BGException;

    List<BankAccount> getBankAccountList(int companyId, boolean customer) throws BGException;

    /** The positions of a new bill of the type for the month (0-based), with their proposed amounts. */
    List<DocumentPosition> templateDocumentPositionList(int contractId, int docTypeId, int year, int month) throws BGException;

    void billDocumentCreate(int contractId, int docTypeId, int bankAccountId, int year, int month, List<DocumentPosition> positions) throws BGException;
}
