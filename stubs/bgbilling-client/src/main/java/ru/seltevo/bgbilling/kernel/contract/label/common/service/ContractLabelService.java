/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.label.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;

/** Labels of contracts. */
@WebService
public interface ContractLabelService {

    List<Integer> getContractLabelIds(int contractId) throws BGException;
}
