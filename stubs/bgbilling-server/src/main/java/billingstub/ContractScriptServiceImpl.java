/* Billing server stand-in: additional contract actions. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractActionResult;
import ru.seltevo.bgbilling.kernel.contract.script.common.service.ContractScriptService;
import ru.seltevo.common.model.MapHolder;

/**
 * An action record has id, title, description and may name a module ("moduleId") that running it adds to the
 * contract. Running an action is logged in "actionRuns" and answers what was done.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.script.common.service.ContractScriptService", serviceName = "ContractScriptService", targetNamespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractScriptServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractScriptServiceImpl extends Endpoint implements ContractScriptService {

    @Override
    public List<AdditionalContractAction> additionalContractActionList(int contractId, boolean customer, MapHolder<String, String> params) throws BGException {
        return state().find("actions", r -> true).stream().map(r -> {
            AdditionalContractAction action = new AdditionalContractAction();
            action.setId(State.integer(r, "id"));
            action.setTitle(State.string(r, "title"));
            action.setDescription(State.string(r, "description"));
            return action;
        }).collect(Collectors.toList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public AdditionalContractActionResult additionalContractActionInvoke(int contractId, int actionId, boolean customer, MapHolder<String, String> params) throws BGException {
        Map<String, Object> action = state().byId("actions", actionId);
        Map<String, Object> contract = state().byId("contracts", contractId);
        if (action == null) {
            throw new BGMessageException("Действие не найдено", "action.notFound");
        }
        String message = "«" + State.string(action, "title") + "» выполнено для договора " + State.string(contract, "title");
        int moduleId = State.integer(action, "moduleId");
        if (moduleId > 0) {
            synchronized (state()) {
                List<Integer> modules = (List<Integer>) contract.get("modules");
                if (!modules.contains(moduleId)) {
                    modules.add(moduleId);
                }
            }
            message += ": модуль " + State.string(state().byId("modules", moduleId), "title") + " подключён";
        }
        state().add("actionRuns", Map.of("contractId", contractId, "actionId", actionId, "address", String.valueOf(params.getMap().get("remoteAddr"))));
        AdditionalContractActionResult result = new AdditionalContractActionResult();
        result.setMessage(message);
        return result;
    }
}
