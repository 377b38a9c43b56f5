/*
 * Walks the user through creating a bill for the current contract: pick a document type and a bank
 * account, review template positions, then submit. populate starts async loads of the types and of
 * the in-use accounts. Choosing a type starts an async load of that type's positions for the
 * current month. The inherited step field is set by each setter to mark how far the choice has
 * gone. After a bill is created the selection is reset and BillBean reloads its bill list.
 */
package ru.seltevo.mybgbilling.modules.bill;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.bill.common.bean.BankAccount;
import ru.seltevo.bgbilling.modules.bill.common.bean.DocType;
import ru.seltevo.bgbilling.modules.bill.common.bean.DocumentPosition;
import ru.seltevo.bgbilling.modules.bill.common.service.BillService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

@Named
@SessionModuleScoped
@BGInjection
public class BillCreateBean
    extends AbstractBean {

    @Inject
    private NavigationBean navigationBean;

    @Inject
    private BillBean billBean;

    @BGInject
    private BillService billService;

    private Async<List<DocType>> documentSpecList;
    private Async<List<BankAccount>> bankAccountList;
    private int documentSpecId;
    private int bankAccountId;
    private DocType documentSpec;
    private BankAccount bankAccount;
    /**
     * Stays null until setDocumentSpecId runs. After that it holds either an async load or an
     * empty list.
     */
    private Supplier<List<DocumentPosition>> documentPositionList;

    @Override
    protected void init() throws BGException {
        super.init();
        populate();
    }

    public void populate() throws BGException {
        documentSpecList = Async.of(() -> {
            return Utils.maskNull(billService.documentSpecListForCustomer(getContractId()));
        });

        bankAccountList = Async.of(() -> {
            // Only accounts marked in use are offered.
            return Utils.maskNull(billService.getBankAccountList(0, true)).stream().filter(account -> account.isInUse()).collect(Collectors.toList());
        });

        // This must come after bankAccountList is assigned, because setBankAccountId reads that
        // list. With exactly one account it is chosen automatically; otherwise the choice is
        // cleared. step is then reset to 0 whatever the setter chose.
        setBankAccountId(0);
        step = 0;
    }

    public void populatePositionList() throws BGException {
        LocalDate now = LocalDate.now();
        // The local copy makes the task query the type chosen now, not a later one.
        // getMonthValue() - 1 passes a zero-based month, e.g. March gives 2.
        final int documentSpecId = this.documentSpecId;
        documentPositionList = Async.of(() -> {
            return Utils.maskNull(billService.templateDocumentPositionList(getContractId(), documentSpecId, now.getYear(), now.getMonthValue() - 1));
        });
    }

    public List<DocumentPosition> getDocumentPositionList() {
        return documentPositionList.get();
    }

    public List<DocType> getDocumentSpecList() {
        return documentSpecList.get();
    }

    public List<BankAccount> getBankAccountList() {
        return bankAccountList.get();
    }

    public int getDocumentSpecId() {
        return documentSpecId;
    }

    public void setDocumentSpecId(int id) throws BGException {
        // A non-positive id, or an id missing from the list, clears the type, sets step 1 and
        // leaves an empty position list so the getter still returns a list.
        if (id <= 0) {
            step = 1;
            documentSpecId = 0;
            documentPositionList = Lazy.of(() -> {
                return Collections.<DocumentPosition>emptyList();
            });
            return;
        }
        // Blocks until the type list has loaded.
        DocType docType = documentSpecList.get().stream().filter(dt -> dt.getId() == id).findFirst().orElse(null);
        if (docType == null) {
            step = 1;
            documentSpecId = 0;
            documentPositionList = Lazy.of(() -> {
                return Collections.<DocumentPosition>emptyList();
            });
            return;
        }
        step = 2;
        documentSpec = docType;
        documentSpecId = id;
        populatePositionList();
    }

    public int getBankAccountId() {
        return bankAccountId;
    }

    public void setBankAccountId(int id) {
        // A single account wins over any id passed. For example, setBankAccountId(7) with one
        // account of id 3 selects 3.
        if (bankAccountList.get().size() == 1) { // единственный вариант
            step = 3;
            bankAccount = bankAccountList.get().get(0);
            bankAccountId = bankAccount.getId();
            return;
        }
        if (id <= 0) {
            step = 2;
            bankAccountId = 0;
            return;
        }
        BankAccount account = bankAccountList.get().stream().filter(ba -> ba.getId() == id).findFirst().orElse(null);
        if (account == null) {
            step = 2;
            bankAccountId = 0;
            return;
        }
        step = 3;
        bankAccount = account;
        bankAccountId = id;
    }

    public DocType getDocumentSpec() {
        return documentSpec;
    }

    public BankAccount getBankAccount() {
        return bankAccount;
    }

    public void beginCreateBill() throws BGException {
        if (documentSpecId == 0) {
            addErrorMessage(null, "Выберите тип счёта.");
            return;
        }
        if (bankAccountId == 0) {
            addErrorMessage(null, "Выберите расчетный счет.");
            return;
        }
        // Waits for the positions to load before switching the view to the createBill sub-page.
        documentPositionList.get(); // дожидаемся загрузки позиций
        step = 4;
        navigationBean.setSubPage("createBill");
    }

    public void createBill() throws BGException {
        // Copied so that dropping zero positions does not change the loaded list.
        List<DocumentPosition> positionList = new ArrayList<>(documentPositionList.get());
        // Убираем нулевые позиции
        positionList.removeIf(position -> position.getAmount() == null || BigDecimal.ZERO.compareTo(position.getAmount()) == 0);
        // Example: amounts null, 0.00 and 150 leave one position. compareTo treats 0.00 as zero,
        // which BigDecimal.equals against ZERO would not.
        if (positionList.size() == 0) {
            addErrorMessage(null, "Укажите ненулевую сумму хотя бы в одной позиции.");
            return;
        }
        LocalDate now = LocalDate.now();
        // Uses the same zero-based month as the position template load.
        billService.billDocumentCreate(getContractId(), documentSpecId, bankAccountId, now.getYear(), now.getMonthValue() - 1, positionList);
        // Clears the type and the positions; the bank account choice is kept. step is then forced
        // back to 0.
        setDocumentSpecId(0);
        step = 0;
        navigationBean.setSubPage("");
        // Reloads bills with BillBean's current page so the new bill can appear.
        billBean.populateBills();
    }
}
