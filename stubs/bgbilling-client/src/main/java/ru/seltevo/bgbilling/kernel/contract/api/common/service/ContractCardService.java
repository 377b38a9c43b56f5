/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;

/** Printable contract cards. */
@WebService
public interface ContractCardService {

    List<ContractCard> contractCardList(int contractId) throws BGException;

    FileDto contractCardExport(int contractId, String contractCardId) throws BGException;
}
