/* Billing server stand-in: a contract's helpdesk settings. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskParamService;
import ru.seltevo.common.model.MapHolder;

@WebService(endpointInterface = "ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskParamService", serviceName = "HelpdeskParamService", targetNamespace = "http://service.common.helpdesk.plugins.bgbilling.seltevo.ru/", portName = "HelpdeskParamServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class HelpdeskParamServiceImpl extends Endpoint implements HelpdeskParamService {

    @Override
    @SuppressWarnings("unchecked")
    public MapHolder<String, String> getParams(int contractId) throws BGException {
        Map<String, Object> record = state().first("helpdeskParams", r -> State.integer(r, "contractId") == contractId);
        return new MapHolder<>(record != null ? new HashMap<>((Map<String, String>) record.get("params")) : new HashMap<>());
    }

    @Override
    public void setParams(int contractId, MapHolder<String, String> params) throws BGException {
        synchronized (state()) {
            state().remove("helpdeskParams", r -> State.integer(r, "contractId") == contractId);
            state().add("helpdeskParams", new HashMap<>(Map.of("contractId", contractId, "params", new HashMap<>(params.getMap()))));
        }
    }
}
