/* Billing server stand-in: the payment module "assist" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.assist.common.service.AssistService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.assist.common.service.AssistService", serviceName = "AssistService", targetNamespace = "http://service.common.assist.modules.bgbilling.seltevo.ru/", portName = "AssistServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class AssistServiceImpl extends PaymentModuleEndpoint implements AssistService {
}
