/* Billing server stand-in: the payment module "uniteller" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.uniteller.common.service.UnitellerService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.uniteller.common.service.UnitellerService", serviceName = "UnitellerService", targetNamespace = "http://service.common.uniteller.modules.bgbilling.seltevo.ru/", portName = "UnitellerServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class UnitellerServiceImpl extends PaymentModuleEndpoint implements UnitellerService {
}
