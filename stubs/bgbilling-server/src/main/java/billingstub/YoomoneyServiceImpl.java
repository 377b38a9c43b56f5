/* Billing server stand-in: the payment module "yoomoney" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.yoomoney.common.service.YoomoneyService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.yoomoney.common.service.YoomoneyService", serviceName = "YoomoneyService", targetNamespace = "http://service.common.yoomoney.modules.bgbilling.seltevo.ru/", portName = "YoomoneyServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class YoomoneyServiceImpl extends PaymentModuleEndpoint implements YoomoneyService {
}
