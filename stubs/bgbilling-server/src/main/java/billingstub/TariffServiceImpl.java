/* Billing server stand-in: tariff plans and tariff groups. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;

/**
 * "tariffPlans" (id, title, titleWeb, useTitleInWeb, changeTo: the plans a contract may change to from it) and
 * "tariffGroups" (id, title, plans: [id, tariffPlanId, date1, date2], the plans of the group and the dates they may be chosen).
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService", serviceName = "TariffService", targetNamespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", portName = "TariffServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class TariffServiceImpl extends Endpoint implements TariffService {

    @SuppressWarnings("unchecked")
    static TariffGroup group(Map<String, Object> record) {
        TariffGroup group = new TariffGroup();
        group.setId(State.integer(record, "id"));
        group.setTitle(State.string(record, "title"));
        group.setPlanList(((List<Map<String, Object>>) record.get("plans")).stream().map(r -> {
            TariffGroupTariff plan = new TariffGroupTariff();
            plan.setId(State.integer(r, "id"));
            plan.setTariffPlanId(State.integer(r, "tariffPlanId"));
            plan.setDate1(State.date(r, "date1"));
            plan.setDate2(State.date(r, "date2"));
            return plan;
        }).collect(Collectors.toList()));
        return group;
    }

    @Override
    public TariffGroup tariffGroupGet(int tariffGroupId) throws BGException {
        Map<String, Object> record = state().byId("tariffGroups", tariffGroupId);
        return record != null ? group(record) : null;
    }

    @Override
    public List<TariffPlan> tariffPlanList() throws BGException {
        return state().find("tariffPlans", r -> true).stream().map(r -> {
            TariffPlan plan = new TariffPlan();
            plan.setId(State.integer(r, "id"));
            plan.setTitle(State.string(r, "title"));
            plan.setTitleWeb(State.string(r, "titleWeb"));
            plan.setUseTitleInWeb(State.flag(r, "useTitleInWeb"));
            return plan;
        }).collect(Collectors.toList());
    }

    @Override
    public List<TariffGroup> tariffGroupList() throws BGException {
        return state().find("tariffGroups", r -> true).stream().map(TariffServiceImpl::group).collect(Collectors.toList());
    }
}
