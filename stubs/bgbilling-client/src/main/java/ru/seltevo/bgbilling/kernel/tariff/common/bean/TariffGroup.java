/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.List;
import ru.seltevo.common.model.IdTitle;

/** A tariff group and its plans. */
public class TariffGroup extends IdTitle {

    private static final long serialVersionUID = 1L;

    private List<TariffGroupTariff> planList;

    public List<TariffGroupTariff> getPlanList() {
        return planList;
    }

    public void setPlanList(List<TariffGroupTariff> planList) {
        this.planList = planList;
    }
}
