/*
 * Conversation-scoped bean for moving money from the current contract to its sub-contracts.
 * populateBalance lists every sub-contract whose balance sub-mode is 1, gives each one a zero
 * input amount, and starts one current-month balance load per sub-contract before reading any of
 * them. distribute sends all positive amounts in a single transfer, resets the inputs, and reloads
 * both the session BalanceBean's current balance and these figures.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.ConversationScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDistributeData;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.common.function.Async;
import ru.seltevo.mybgbilling.kernel.common.AbstractConversationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;

@Named
@ConversationScoped
@BGInjection
public class BalanceDistributeBean extends AbstractConversationBean implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private CustomerBean customerBean;

    @Inject
    private BalanceBean balanceBean;

    @BGInject(module = false)
    private BalanceService balanceService;

    /**
     * Keyed by sub-contract id. Each value holds the amount entered for that sub-contract, and
     * only sub-contracts with balance sub-mode 1 appear.
     */
    private Map<Integer, BalanceDistributeData> balanceDistributeDataMap = new HashMap<>();

    /**
     * Current-month figure per sub-contract: the saldo when its balance mode is 0, otherwise the
     * balance.
     */
    private Map<Integer, BigDecimal> balanceMap = new HashMap<>();

    public BalanceDistributeBean() {
    }

    @Override
    protected void init() throws BGException {
        logger.info("BalanceDistributeBean.init");
        super.init();
        populateBalance();
    }

    public void populateBalance() throws BGException {
        // Cleared and refilled with fresh zero amounts, so sub-contracts that left sub-mode 1 drop
        // out and any unsaved input is lost.
        balanceDistributeDataMap.clear();

        // This local map shadows the field. It holds the pending suppliers so that every load
        // starts before the first get.
        final Map<Integer, Supplier<BigDecimal>> balanceMap = new HashMap<>();
        for (Contract subContract : customerBean.getSubContractList()) {
            if (subContract.getBalanceSubMode() != 1) {
                continue;
            } else {
                final BalanceDistributeData data = new BalanceDistributeData();
                data.setContractId(subContract.getId());
                data.setAmout(BigDecimal.ZERO);
                balanceDistributeDataMap.put(subContract.getId(), data);

                YearMonth currentYearMonth = YearMonth.now();
                int year = currentYearMonth.getYear();
                int month = currentYearMonth.getMonthValue();
                balanceMap.put(subContract.getId(), Async.of(() -> {
                    ContractBalance result = balanceService.contractBalanceGet(subContract.getId(), year, month);

                    // When the returned record is for another month, a current-month record is
                    // built: incoming saldo is that record's balance including reserves, with no
                    // movements and no reserve. The same saldo-or-balance choice is then applied
                    // to it.
                    if (result.getYear() == year && result.getMonth() == month) {
                        return subContract.getBalanceMode() == 0 ? result.toSaldo() : result.toBalance();
                    }
                    ContractBalance newResult = new ContractBalance();
                    newResult.setYear(year);
                    newResult.setMonth(month);
                    newResult.setIncomingSaldo(result.toBalance());
                    newResult.setPayments(BigDecimal.ZERO);
                    newResult.setCharges(BigDecimal.ZERO);
                    newResult.setAccounts(BigDecimal.ZERO);
                    newResult.setReserve(BigDecimal.ZERO);
                    return subContract.getBalanceMode() == 0 ? newResult.toSaldo() : newResult.toBalance();
                }));
            }
        }

        // The field is cleared only after all loads have started. If one get throws, the map stays
        // partly filled.
        this.balanceMap.clear();
        for (Map.Entry<Integer, Supplier<BigDecimal>> entry : balanceMap.entrySet()) {
            this.balanceMap.put(entry.getKey(), entry.getValue().get());
        }
    }

    public Map<Integer, BalanceDistributeData> getBalanceDistributeDataMap() {
        return balanceDistributeDataMap;
    }

    public Map<Integer, BigDecimal> getBalanceMap() {
        return balanceMap;
    }

    public void beginDistribute() {
        navigationBean.setPage("kernel/balanceDistribute", 0);
    }

    public void distribute() throws BGException {
        // Only amounts above zero are kept; null, zero and negative inputs are ignored. For
        // example, {10: 0, 11: 150, 12: -5} sends only sub-contract 11.
        List<BalanceDistributeData> balanceDistributeDataList = balanceDistributeDataMap.values().stream()
                .filter(data -> data.getAmout() != null && BigDecimal.ZERO.compareTo(data.getAmout()) < 0)
                .collect(Collectors.toList());

        if (balanceDistributeDataList.size() == 0) {
            addErrorMessage(null, "Укажите суммы для распределения.");
            return;
        }

        // One call transfers from the current contract to all listed sub-contracts. If it throws,
        // the inputs are kept and nothing is reloaded.
        balanceService.contractBalanceTransfer(getContractId(), new Date(), balanceDistributeDataList, true);

        // clear input
        balanceDistributeDataMap.values().forEach(data -> data.setAmout(BigDecimal.ZERO));

        // Both figures change after a transfer: the parent's balance in the session BalanceBean
        // and the sub-contract balances shown here.
        balanceBean.populateCurrentContractBalance();
        populateBalance();
    }
}
