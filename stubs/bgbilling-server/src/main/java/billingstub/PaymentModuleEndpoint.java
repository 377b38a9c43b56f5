/* Billing server stand-in: what the services of the payment modules (banks and payment systems) share. */
package billingstub;

import jakarta.xml.ws.Holder;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.BGAbstractTransaction;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode.ContractAutopaymentModeAuto;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode.ContractAutopaymentModePeriodic;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Online payments of the payment module of the call's module id. beginTransaction stores an unpaid transaction
 * ("transactions") and points the browser at the stand-in's own payment page ({@link PayPageServlet}); the module
 * decides whether the browser is redirected there or posts a form to it. Nothing here marks a transaction paid:
 * only a test's call to /pay/paid does. endTransaction then adds the payment to the contract's balance once, and
 * keeps the autopayment the transaction set up ("autopayments").
 */
public abstract class PaymentModuleEndpoint extends Endpoint {

    /** Modules whose payment page is reached by posting a form; the others redirect the browser. */
    private static final Set<String> POST_MODULES = Set.of("assist", "payonline", "robokassa", "paymaster", "uniteller", "yoomoney");

    /** Payment type of the payments made online. */
    static final int ONLINE_PAYMENT_TYPE = 2;

    private Map<String, Object> module() {
        return state().byId("modules", mid());
    }

    public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params) throws BGException {
        begin(contractId, amount, url, mode, params, null);
    }

    public void beginAutopaymentTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params, ContractAutopaymentMode autopaymentMode) throws BGException {
        begin(contractId, amount, url, mode, params, autopaymentMode);
    }

    private void begin(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params, ContractAutopaymentMode autopaymentMode) throws BGException {
        Map<String, String> asked = params.value != null ? params.value.getMap() : new HashMap<>();
        Map<String, Object> module = module();
        Map<String, Object> record = new HashMap<>();
        synchronized (State.get()) {
            record.put("id", state().nextId("transactions"));
            record.put("contractId", contractId);
            record.put("mid", mid());
            record.put("module", State.string(module, "name"));
            record.put("date", LocalDate.now().toString());
            record.put("sum", amount);
            record.put("successUrl", asked.get("successUrl"));
            record.put("failureUrl", asked.get("failureUrl"));
            record.put("autopayment", autopaymentMode);
            state().add("transactions", record);
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("transactionId", String.valueOf(State.integer(record, "id")));
        answer.put("contractId", String.valueOf(contractId));
        answer.put("amount", amount.toPlainString());
        answer.put("provider", State.string(module, "title"));
        for (String key : List.of("phone", "email", "paymentType", "receiptTo")) {
            if (asked.get(key) != null) {
                answer.put(key, asked.get(key));
            }
        }
        record.put("params", answer);
        String page = request().getRequestURL().toString().replaceFirst("/executer/.*$", "/pay");
        if (POST_MODULES.contains(State.string(module, "name"))) {
            mode.value = "post";
            url.value = page;
        } else {
            mode.value = "redirect";
            url.value = page + "?transactionId=" + answer.get("transactionId");
        }
        params.value = new MapHolder<>(answer);
    }

    public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params) throws BGException {
        String id = params.value != null ? params.value.getMap().get("transactionId") : null;
        Map<String, Object> record = state().first("transactions", r -> String.valueOf(r.get("id")).equals(id)
                && State.integer(r, "contractId") == contractId && State.integer(r, "mid") == mid());
        if (record == null) {
            throw new BGMessageException("Transaction not found: " + id);
        }
        synchronized (record) {
            if (!State.flag(record, "paid") || State.flag(record, "credited")) {
                return;
            }
            record.put("credited", true);
        }
        Money.add("payments", contractId, LocalDate.now(), State.decimal(record, "sum"), ONLINE_PAYMENT_TYPE,
                State.string(module(), "title") + ", транзакция " + id);
        ContractAutopaymentMode autopayment = (ContractAutopaymentMode) record.get("autopayment");
        if (autopayment != null) {
            autopaymentDeactivate(contractId);
            Map<String, Object> active = new HashMap<>();
            active.put("contractId", contractId);
            active.put("mid", mid());
            active.put("date", LocalDate.now().toString());
            active.put("mode", autopayment);
            active.put("active", true);
            state().add("autopayments", active);
        }
    }

    public Autopayment autopaymentGet(int contractId) throws BGException {
        Map<String, Object> record = activeAutopayment(contractId);
        if (record == null) {
            return null;
        }
        ContractAutopaymentMode mode = (ContractAutopaymentMode) record.get("mode");
        Autopayment result = new Autopayment();
        result.setContractId(contractId);
        result.setDate(State.date(record, "date"));
        result.setMode(mode.getMode());
        if (mode.getMode() == AutopaymentMode.AUTO) {
            ContractAutopaymentModeAuto auto = (ContractAutopaymentModeAuto) mode;
            result.setDaySum(auto.getDaySum());
            result.setWeekSum(auto.getWeekSum());
            result.setMonthSum(auto.getMonthSum());
        } else {
            ContractAutopaymentModePeriodic periodic = (ContractAutopaymentModePeriodic) mode;
            result.setDay(periodic.getDay());
            result.setSum(periodic.getSum());
        }
        return result;
    }

    public void autopaymentDeactivate(int contractId) throws BGException {
        Map<String, Object> record = activeAutopayment(contractId);
        if (record != null) {
            record.put("active", false);
        }
    }

    private Map<String, Object> activeAutopayment(int contractId) {
        return state().first("autopayments", r -> State.integer(r, "contractId") == contractId
                && State.integer(r, "mid") == mid() && State.flag(r, "active"));
    }

    /** The contract's transactions of this module within the period, newest first, one page of them. */
    protected <T extends BGAbstractTransaction> SearchResult<T> transactions(int contractId, Period period, Page page, Supplier<T> maker) {
        List<T> found = state().find("transactions", r -> State.integer(r, "contractId") == contractId && State.integer(r, "mid") == mid()
                && (period == null || period.getDateFrom() == null || !State.localDate(r, "date").isBefore(State.toLocalDate(period.getDateFrom())))
                && (period == null || period.getDateTo() == null || !State.localDate(r, "date").isAfter(State.toLocalDate(period.getDateTo()))))
                .stream().sorted(Comparator.comparing((Map<String, Object> r) -> State.integer(r, "id")).reversed()).map(r -> {
                    T transaction = maker.get();
                    transaction.setId(State.integer(r, "id"));
                    transaction.setContractId(contractId);
                    transaction.setDate(State.date(r, "date"));
                    transaction.setSum(State.decimal(r, "sum"));
                    transaction.setPaid(State.flag(r, "paid"));
                    return transaction;
                }).collect(Collectors.toList());
        Page p = page != null ? page : new Page(1, Math.max(1, found.size()));
        p.setRecordCount(found.size());
        int from = Math.min(found.size(), Math.max(0, (p.getPageIndex() - 1) * p.getPageSize()));
        return new SearchResult<>(new ArrayList<>(found.subList(from, Math.min(found.size(), from + p.getPageSize()))), p);
    }
}
