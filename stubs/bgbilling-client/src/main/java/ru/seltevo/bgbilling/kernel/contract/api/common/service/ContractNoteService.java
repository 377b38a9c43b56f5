/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;

/** Notes on contracts. */
@WebService
public interface ContractNoteService {

    /** The notes of the contract; with customer set, only those the customer may see. */
    List<ContractNote> contractNoteList(int contractId, boolean customer) throws BGException;
}
