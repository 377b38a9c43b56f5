/* Billing server stand-in: the payment module "qiwi" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.qiwi.common.service.QiwiService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.qiwi.common.service.QiwiService", serviceName = "QiwiService", targetNamespace = "http://service.common.qiwi.modules.bgbilling.seltevo.ru/", portName = "QiwiServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class QiwiServiceImpl extends PaymentModuleEndpoint implements QiwiService {
}
