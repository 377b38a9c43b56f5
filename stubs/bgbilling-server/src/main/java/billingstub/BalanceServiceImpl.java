/* Billing server stand-in: balances and accounts, computed from the money records. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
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
        balance.setReserve(java.math.BigDecimal.ZERO);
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
}
