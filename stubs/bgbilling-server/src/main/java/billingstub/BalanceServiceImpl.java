/* Billing server stand-in: balances and accounts, computed from the money records. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDistributeData;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccount;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService", serviceName = "BalanceService", targetNamespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", portName = "BalanceServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class BalanceServiceImpl extends Endpoint implements BalanceService {

    @Override
    public ContractBalance contractBalanceGet(int contractId, int year, int month) throws BGException {
        LocalDate from = LocalDate.of(year, month, 1);
        LocalDate to = from.withDayOfMonth(from.lengthOfMonth());
        ContractBalance balance = new ContractBalance();
        balance.setYear(year);
        balance.setMonth(month);
        balance.setIncomingSaldo(Money.balanceBefore(contractId, from));
        balance.setPayments(Money.sum("payments", contractId, from, to));
        balance.setCharges(Money.sum("charges", contractId, from, to));
        balance.setAccounts(Money.sum("accounts", contractId, from, to));
        balance.setReserve(BigDecimal.ZERO);
        return balance;
    }

    @Override
    public List<ContractAccount> contractAccountList(int contractId, Period period, int sort, Page page) throws BGException {
        return Money.of("accounts", contractId, period.getDateFrom(), period.getDateTo()).stream().map(r -> {
            ContractAccount account = new ContractAccount();
            account.setContractId(contractId);
            account.setDate(State.date(r, "date"));
            account.setTitle(State.string(r, "title"));
            account.setSum(State.decimal(r, "sum"));
            return account;
        }).collect(Collectors.toList());
    }

    /**
     * Each sum becomes a charge of the contract and a payment of the sub-contract (type "transfer" of the seed), so
     * both balances follow. Only the contract's own sub-contracts may receive money, and not more than it has.
     */
    @Override
    public void contractBalanceTransfer(int contractId, Date date, List<BalanceDistributeData> transfers, boolean customer) throws BGException {
        LocalDate day = State.toLocalDate(date);
        synchronized (state()) {
            BigDecimal total = BigDecimal.ZERO;
            for (BalanceDistributeData transfer : transfers) {
                Map<String, Object> sub = state().byId("contracts", transfer.getContractId());
                if (sub == null || State.integer(sub, "superCid") != contractId) {
                    throw new BGMessageException("Договор " + transfer.getContractId() + " не является субдоговором", "balance.transfer.notSub");
                }
                total = total.add(transfer.getAmout());
            }
            BigDecimal balance = Money.balanceBefore(contractId, day.plusDays(1));
            if (total.compareTo(balance) > 0) {
                throw new BGMessageException("Недостаточно средств: на договоре " + balance, "balance.transfer.notEnough");
            }
            int typeId = state().setting("transferTypeId");
            String title = State.string(state().byId("contracts", contractId), "title");
            for (BalanceDistributeData transfer : transfers) {
                String subTitle = State.string(state().byId("contracts", transfer.getContractId()), "title");
                Money.add("charges", contractId, day, transfer.getAmout(), typeId, "На договор " + subTitle);
                Money.add("payments", transfer.getContractId(), day, transfer.getAmout(), typeId, "С договора " + title);
            }
        }
    }
}
