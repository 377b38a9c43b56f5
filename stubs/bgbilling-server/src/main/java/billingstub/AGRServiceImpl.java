/* Billing server stand-in: the payment module "agr" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.agr.common.service.AGRService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.agr.common.service.AGRService", serviceName = "AGRService", targetNamespace = "http://service.common.agr.modules.bgbilling.seltevo.ru/", portName = "AGRServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class AGRServiceImpl extends PaymentModuleEndpoint implements AGRService {
}
