/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebService;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDistributeData;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccount;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/** Contract balances and accounts. */
@WebService
public interface BalanceService {

    ContractBalance contractBalanceGet(int contractId, int year, int month) throws BGException;

    List<ContractAccount> contractAccountList(int contractId, Period period, int sort, Page page) throws BGException;

    /** Moves each sum from the contract to the sub-contract it names, on the date. */
    void contractBalanceTransfer(int contractId, Date date, List<BalanceDistributeData> transfers, boolean customer) throws BGException;
}
