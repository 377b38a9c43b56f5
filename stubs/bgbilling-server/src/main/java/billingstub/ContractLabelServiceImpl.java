/* Billing server stand-in: labels of contracts. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService", serviceName = "ContractLabelService", targetNamespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractLabelServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractLabelServiceImpl extends Endpoint implements ContractLabelService {

    @Override
    public List<Integer> getContractLabelIds(int contractId) throws BGException {
        return State.integers(state().byId("contracts", contractId), "labels");
    }
}
