/* Billing server stand-in: the payment module "paymaster" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.paymaster.common.service.PayMasterService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.paymaster.common.service.PayMasterService", serviceName = "PayMasterService", targetNamespace = "http://service.common.paymaster.modules.bgbilling.seltevo.ru/", portName = "PayMasterServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class PayMasterServiceImpl extends PaymentModuleEndpoint implements PayMasterService {
}
