/* Billing server stand-in: the payment module "payonline" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.payonline.common.service.PayOnlineService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.payonline.common.service.PayOnlineService", serviceName = "PayOnlineService", targetNamespace = "http://service.common.payonline.modules.bgbilling.seltevo.ru/", portName = "PayOnlineServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class PayOnlineServiceImpl extends PaymentModuleEndpoint implements PayOnlineService {
}
