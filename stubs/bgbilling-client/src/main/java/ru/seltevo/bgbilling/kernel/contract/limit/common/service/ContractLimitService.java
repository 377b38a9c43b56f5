/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service;

import jakarta.jws.WebService;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitMovement;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;

/** The credit limit of contracts. */
@WebService
public interface ContractLimitService {

    BigDecimal contractLimitGet(int contractId) throws BGException;

    List<ContractLimitMovement> contractLimitMovementList(int contractId, Date dateFrom, Date dateTo) throws BGException;

    ContractLimitParameters contractLimitParametersGet(int contractId) throws BGException;

    void contractLimitMove(int contractId, BigDecimal amount, int days) throws BGException;
}
