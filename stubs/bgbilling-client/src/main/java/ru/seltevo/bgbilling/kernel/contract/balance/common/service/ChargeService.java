/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/** Charges from contracts. */
@WebService
public interface ChargeService {

    List<Charge> chargeList(int contractId, int typeId, Period period, int sort, Page page) throws BGException;

    List<ChargeType> chargeTypeList() throws BGException;
}
