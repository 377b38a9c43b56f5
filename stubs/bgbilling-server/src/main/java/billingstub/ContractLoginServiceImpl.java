/* Billing server stand-in: the log of customer logins, kept in the "logins" list. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.ContractLoginService;
import ru.seltevo.common.model.MapHolder;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.ContractLoginService", serviceName = "ContractLoginService", targetNamespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractLoginServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractLoginServiceImpl extends Endpoint implements ContractLoginService {

    @Override
    public void contractLoginLogAdd(int contractId, boolean success, String address, String sessionId, String login, String type, String comment) throws BGException {
        Map<String, Object> record = new HashMap<>();
        record.put("contractId", contractId);
        record.put("success", success);
        record.put("address", address);
        record.put("login", login);
        state().add("logins", record);
    }

    @Override
    public void contractLoginEvent(int contractId, MapHolder<String, String> params) throws BGException {
        Map<String, Object> record = new HashMap<>(params.getMap());
        record.put("contractId", contractId);
        state().add("loginEvents", record);
    }
}
