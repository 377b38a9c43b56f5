/* Billing server stand-in: tariff plans of contracts and their change by the customer. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.common.model.MapHolder;

/**
 * "contractTariffs" (id, contractId, tariffPlanId, dateFrom, dateTo, comment, replacedFrom) and
 * "contractTariffGroups" (contractId, tariffGroupId). A plan in force (started, no end) may change to the plans of
 * its "changeTo" that the contract's group offers today, from the first day of the next two months; the change
 * ends the old record the day before and adds a record that names it. A change not yet in force may be cancelled.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService", serviceName = "ContractTariffService", targetNamespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractTariffServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractTariffServiceImpl extends Endpoint implements ContractTariffService {

    private static <T extends ContractTariff> T fill(T tariff, Map<String, Object> r) {
        tariff.setId(State.integer(r, "id"));
        tariff.setContractId(State.integer(r, "contractId"));
        tariff.setTariffPlanId(State.integer(r, "tariffPlanId"));
        tariff.setDateFrom(State.date(r, "dateFrom"));
        tariff.setDateTo(State.date(r, "dateTo"));
        tariff.setComment(State.string(r, "comment"));
        tariff.setReplacedFromContractTariffId(State.integer(r, "replacedFrom"));
        return tariff;
    }

    @Override
    public List<ContractTariffEntry> contractTariffEntryList(int contractId, Date date, int moduleId, int serviceId) throws BGException {
        return state().find("contractTariffs", r -> State.integer(r, "contractId") == contractId).stream()
                .map(r -> fill(new ContractTariffEntry(), r)).collect(Collectors.toList());
    }

    /** The plans the record may change to: none unless it is in force. */
    private List<Integer> available(Map<String, Object> record) throws BGException {
        if (record.get("dateTo") != null || State.localDate(record, "dateFrom").isAfter(LocalDate.now())) {
            return List.of();
        }
        ContractTariffGroup group = contractTariffGroupGet(State.integer(record, "contractId"));
        Map<String, Object> plan = state().byId("tariffPlans", State.integer(record, "tariffPlanId"));
        if (group == null || plan == null) {
            return List.of();
        }
        Date now = new Date();
        List<Integer> offered = TariffServiceImpl.group(state().byId("tariffGroups", group.getTariffGroupId())).getPlanList().stream()
                .filter(p -> (p.getDate1() == null || !p.getDate1().after(now)) && (p.getDate2() == null || !p.getDate2().before(now)))
                .map(TariffGroupTariff::getTariffPlanId).collect(Collectors.toList());
        return State.integers(plan, "changeTo").stream().filter(offered::contains).collect(Collectors.toList());
    }

    @Override
    public MapHolder<Integer, List<Integer>> contractTariffChangeAvailableMap(int contractId) throws BGException {
        Map<Integer, List<Integer>> map = new HashMap<>();
        for (Map<String, Object> record : state().find("contractTariffs", r -> State.integer(r, "contractId") == contractId)) {
            map.put(State.integer(record, "id"), available(record));
        }
        return new MapHolder<>(map);
    }

    @Override
    public ContractTariff contractTariffGet(int contractTariffId) throws BGException {
        Map<String, Object> record = state().byId("contractTariffs", contractTariffId);
        return record != null ? fill(new ContractTariff(), record) : null;
    }

    @Override
    public void contractTariffCancelByCustomer(int contractId, int contractTariffId) throws BGException {
        Map<String, Object> record = state().byId("contractTariffs", contractTariffId);
        if (record == null || State.integer(record, "contractId") != contractId || !State.localDate(record, "dateFrom").isAfter(LocalDate.now())) {
            throw new BGMessageException("Отменить можно только смену тарифа, которая ещё не наступила", "tariff.cancel");
        }
        synchronized (state()) {
            state().list("contractTariffs").remove(record);
            Map<String, Object> old = state().byId("contractTariffs", State.integer(record, "replacedFrom"));
            if (old != null) {
                old.remove("dateTo");
            }
        }
    }

    @Override
    public ContractTariffGroup contractTariffGroupGet(int contractId) throws BGException {
        Map<String, Object> record = state().first("contractTariffGroups", r -> State.integer(r, "contractId") == contractId);
        if (record == null) {
            return null;
        }
        ContractTariffGroup group = new ContractTariffGroup();
        group.setContractId(contractId);
        group.setTariffGroupId(State.integer(record, "tariffGroupId"));
        return group;
    }

    @Override
    public List<Date> contractTariffChangeAvailableDateList(int contractId, int tariffGroupId, int fromTariffPlanId, int toTariffPlanId) throws BGException {
        LocalDate next = LocalDate.now().plusMonths(1).withDayOfMonth(1);
        return List.of(State.toDate(next), State.toDate(next.plusMonths(1)));
    }

    @Override
    public void contractTariffChangeByCustomer(int contractId, int tariffGroupId, int fromContractTariffId, int toTariffPlanId, Date dateFrom) throws BGException {
        Map<String, Object> from = state().byId("contractTariffs", fromContractTariffId);
        if (from == null || State.integer(from, "contractId") != contractId || !available(from).contains(toTariffPlanId)) {
            throw new BGMessageException("Переход на этот тариф невозможен", "tariff.change");
        }
        LocalDate day = State.toLocalDate(dateFrom);
        if (contractTariffChangeAvailableDateList(contractId, tariffGroupId, State.integer(from, "tariffPlanId"), toTariffPlanId).stream()
                .noneMatch(d -> State.toLocalDate(d).equals(day))) {
            throw new BGMessageException("Переход с этой даты невозможен", "tariff.date");
        }
        synchronized (state()) {
            from.put("dateTo", day.minusDays(1).toString());
            Map<String, Object> record = new HashMap<>();
            record.put("id", state().nextId("contractTariffs"));
            record.put("contractId", contractId);
            record.put("tariffPlanId", toTariffPlanId);
            record.put("dateFrom", day.toString());
            record.put("comment", "Смена тарифа абонентом");
            record.put("replacedFrom", fromContractTariffId);
            state().add("contractTariffs", record);
        }
    }
}
