/* Billing server stand-in: the status history of contracts and status changes by the customer. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Period;

/**
 * "statuses" are the kinds of status; those with "customer" may be set by the customer, from today on, and those
 * with a "confirm" text need the customer's consent first. "contractStatuses" is the history of each contract
 * (id, contractId, status, dateFrom, dateTo, comment); a change closes the open record the day before it starts.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService", serviceName = "ContractStatusService", targetNamespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractStatusServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractStatusServiceImpl extends Endpoint implements ContractStatusService {

    private List<Map<String, Object>> history(int contractId) {
        return state().find("contractStatuses", r -> State.integer(r, "contractId") == contractId).stream()
                .sorted(Comparator.comparing(r -> State.localDate(r, "dateFrom"))).collect(Collectors.toList());
    }

    /** The status of the open record, the one in force last. */
    private int current(int contractId) {
        List<Map<String, Object>> history = history(contractId);
        return history.isEmpty() ? 0 : State.integer(history.get(history.size() - 1), "status");
    }

    @Override
    public List<ContractStatus> contractStatusList(int contractId, Period period) throws BGException {
        return history(contractId).stream().map(r -> {
            ContractStatus status = new ContractStatus();
            status.setId(State.integer(r, "id"));
            status.setContractId(contractId);
            status.setStatus(State.integer(r, "status"));
            status.setDateFrom(State.date(r, "dateFrom"));
            status.setDateTo(State.date(r, "dateTo"));
            status.setComment(State.string(r, "comment"));
            return status;
        }).collect(Collectors.toList());
    }

    @Override
    public ContractStatusChangeParameters contractStatusChangeParametersGet(int contractId) throws BGException {
        int current = current(contractId);
        ContractStatusChangeParameters parameters = new ContractStatusChangeParameters();
        parameters.setStatusList(state().find("statuses", r -> State.flag(r, "customer") && State.integer(r, "id") != current).stream()
                .map(r -> State.integer(r, "id")).collect(Collectors.toList()));
        parameters.setDate(State.toDate(LocalDate.now()));
        return parameters;
    }

    @Override
    public MapHolder<String, String> contractStatusChange(int contractId, ContractStatus contractStatus, boolean customer, boolean confirm) throws BGException {
        Map<String, Object> status = state().byId("statuses", contractStatus.getStatus());
        if (status == null || !contractStatusChangeParametersGet(contractId).getStatusList().contains(contractStatus.getStatus())) {
            throw new BGMessageException("Этот статус установить нельзя", "status.notAllowed");
        }
        if (contractStatus.getDateFrom() == null || State.toLocalDate(contractStatus.getDateFrom()).isBefore(LocalDate.now())) {
            throw new BGMessageException("Укажите дату не раньше сегодняшней", "status.date");
        }
        Map<String, String> answer = new HashMap<>();
        if (status.get("confirm") != null && !confirm) {
            answer.put("result", "confirm");
            answer.put("message", State.string(status, "confirm"));
            return new MapHolder<>(answer);
        }
        LocalDate from = State.toLocalDate(contractStatus.getDateFrom());
        synchronized (state()) {
            for (Map<String, Object> record : history(contractId)) {
                if (record.get("dateTo") == null) {
                    record.put("dateTo", from.minusDays(1).toString());
                }
            }
            Map<String, Object> record = new HashMap<>();
            record.put("id", state().nextId("contractStatuses"));
            record.put("contractId", contractId);
            record.put("status", contractStatus.getStatus());
            record.put("dateFrom", from.toString());
            record.put("comment", contractStatus.getComment());
            state().add("contractStatuses", record);
        }
        answer.put("result", "ok");
        answer.put("message", "Статус «" + State.string(status, "title") + "» установлен с " + from.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        return new MapHolder<>(answer);
    }

    @Override
    public List<Status> statusList() throws BGException {
        return state().find("statuses", r -> true).stream().map(r -> {
            Status status = new Status();
            status.setId(State.integer(r, "id"));
            status.setTitle(State.string(r, "title"));
            return status;
        }).collect(Collectors.toList());
    }
}
