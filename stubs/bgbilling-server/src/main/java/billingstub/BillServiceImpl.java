/* Billing server stand-in: bills and invoices of contracts (module bill). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.modules.bill.common.bean.BankAccount;
import ru.seltevo.bgbilling.modules.bill.common.bean.BillDocument;
import ru.seltevo.bgbilling.modules.bill.common.bean.DocType;
import ru.seltevo.bgbilling.modules.bill.common.bean.DocumentPosition;
import ru.seltevo.bgbilling.modules.bill.common.bean.InvoiceDocument;
import ru.seltevo.bgbilling.modules.bill.common.service.BillService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.bill.common.service.BillService", serviceName = "BillService", targetNamespace = "http://service.common.bill.modules.bgbilling.seltevo.ru/", portName = "BillServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class BillServiceImpl extends Endpoint implements BillService {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** The sum of a bill: the amounts of its positions. */
    private static BigDecimal sum(Map<String, Object> bill) {
        return positions(bill).stream().map(p -> State.decimal(p, "amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> positions(Map<String, Object> record) {
        Object positions = record.get("positions");
        return positions instanceof List ? (List<Map<String, Object>>) positions : new ArrayList<>();
    }

    /** The contract's records of the list, newest first. */
    private List<Map<String, Object>> ofContract(String list, int contractId) {
        return state().find(list, r -> State.integer(r, "contractId") == contractId).stream()
                .sorted(Comparator.comparing((Map<String, Object> r) -> State.localDate(r, "date")).thenComparing(r -> State.integer(r, "id")).reversed())
                .collect(Collectors.toList());
    }

    private Map<String, Object> bill(int contractId, int billId) throws BGException {
        Map<String, Object> bill = state().first("billDocuments", r -> State.integer(r, "id") == billId && State.integer(r, "contractId") == contractId);
        if (bill == null) {
            throw new BGException("Bill not found");
        }
        return bill;
    }

    @Override
    public Result<BillDocument> billDocumentListForContract(int contractId, Page page) throws BGException {
        return Paging.of(ofContract("billDocuments", contractId).stream().map(r -> {
            BillDocument bill = new BillDocument();
            bill.setId(State.integer(r, "id"));
            bill.setContractId(contractId);
            bill.setNumber(State.string(r, "number"));
            bill.setCreateDate(State.date(r, "date"));
            Map<String, Object> type = state().byId("billDocTypes", State.integer(r, "docTypeId"));
            bill.setDocTypeTitle(type != null ? State.string(type, "title") : null);
            bill.setSumma(sum(r));
            return bill;
        }).collect(Collectors.toList()), page);
    }

    @Override
    public Result<InvoiceDocument> invoiceDocumentListForContract(int contractId, boolean customer, Page page) throws BGException {
        return Paging.of(ofContract("invoiceDocuments", contractId).stream().map(r -> {
            InvoiceDocument invoice = new InvoiceDocument();
            invoice.setId(State.integer(r, "id"));
            invoice.setContractId(contractId);
            invoice.setNumber(State.string(r, "number"));
            invoice.setCreateDate(State.date(r, "date"));
            invoice.setSumma(State.decimal(r, "sum"));
            return invoice;
        }).collect(Collectors.toList()), page);
    }

    /** The bill as a text file: number, date, its positions and the total. */
    @Override
    public FileDto billDocumentDownload(int contractId, int billId) throws BGException {
        Map<String, Object> bill = bill(contractId, billId);
        StringBuilder text = new StringBuilder("Счёт № " + State.string(bill, "number") + " от " + DATE.format(State.localDate(bill, "date")) + "\n");
        positions(bill).forEach(p -> text.append(State.string(p, "title")).append(": ").append(State.decimal(p, "amount")).append("\n"));
        text.append("Итого: ").append(sum(bill)).append("\n");
        return file("bill_" + billId + ".txt", text.toString());
    }

    @Override
    public FileDto invoiceDocumentDownload(int contractId, int invoiceId) throws BGException {
        Map<String, Object> invoice = state().first("invoiceDocuments", r -> State.integer(r, "id") == invoiceId && State.integer(r, "contractId") == contractId);
        if (invoice == null) {
            throw new BGException("Invoice not found");
        }
        return file("invoice_" + invoiceId + ".txt", "Счёт-фактура № " + State.string(invoice, "number") + " от "
                + DATE.format(State.localDate(invoice, "date")) + "\nИтого: " + State.decimal(invoice, "sum") + "\n");
    }

    private static FileDto file(String name, String text) {
        FileDto file = new FileDto();
        file.setFileName(name);
        file.setContentType("text/plain;charset=UTF-8");
        file.setData(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        return file;
    }

    @Override
    public void billDocumentDelete(int contractId, int billId, boolean customer) throws BGException {
        Map<String, Object> bill = bill(contractId, billId);
        synchronized (state()) {
            state().list("billDocuments").remove(bill);
        }
    }

    @Override
    public List<DocType> documentSpecListForCustomer(int contractId) throws BGException {
        return state().find("billDocTypes", r -> true).stream().map(r -> {
            DocType type = new DocType();
            type.setId(State.integer(r, "id"));
            type.setTitle(State.string(r, "title"));
            return type;
        }).collect(Collectors.toList());
    }

    @Override
    public List<BankAccount> getBankAccountList(int companyId, boolean customer) throws BGException {
        return state().find("bankAccounts", r -> true).stream().map(r -> {
            BankAccount account = new BankAccount();
            account.setId(State.integer(r, "id"));
            account.setTitle(State.string(r, "title"));
            account.setInUse(State.flag(r, "inUse"));
            return account;
        }).collect(Collectors.toList());
    }

    @Override
    public List<DocumentPosition> templateDocumentPositionList(int contractId, int docTypeId, int year, int month) throws BGException {
        Map<String, Object> type = state().byId("billDocTypes", docTypeId);
        if (type == null) {
            throw new BGException("Document type not found");
        }
        return positions(type).stream().map(r -> {
            DocumentPosition position = new DocumentPosition();
            position.setId(State.integer(r, "id"));
            position.setTitle(State.string(r, "title"));
            position.setAmount(State.decimal(r, "amount"));
            return position;
        }).collect(Collectors.toList());
    }

    /** A new bill of today with the given positions; its number is "Б-" and its id. */
    @Override
    public void billDocumentCreate(int contractId, int docTypeId, int bankAccountId, int year, int month, List<DocumentPosition> positions) throws BGException {
        if (state().byId("billDocTypes", docTypeId) == null || state().byId("bankAccounts", bankAccountId) == null) {
            throw new BGException("Document type or bank account not found");
        }
        synchronized (state()) {
            int id = state().nextId("billDocuments");
            Map<String, Object> bill = new HashMap<>();
            bill.put("id", id);
            bill.put("contractId", contractId);
            bill.put("number", "Б-" + id);
            bill.put("date", LocalDate.now().toString());
            bill.put("docTypeId", docTypeId);
            bill.put("bankAccountId", bankAccountId);
            bill.put("positions", positions.stream().map(p -> Map.<String, Object>of("title", p.getTitle(), "amount", p.getAmount())).collect(Collectors.toList()));
            state().add("billDocuments", bill);
        }
    }
}
