/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.tariff.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;

/** Tariff plans and tariff groups. */
@WebService
public interface TariffService {

    TariffGroup tariffGroupGet(int tariffGroupId) throws BGException;

    List<TariffPlan> tariffPlanList() throws BGException;

    List<TariffGroup> tariffGroupList() throws BGException;
}
