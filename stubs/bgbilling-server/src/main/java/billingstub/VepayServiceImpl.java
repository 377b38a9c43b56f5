/* Billing server stand-in: the payment module "vepay" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.vepay.common.service.VepayService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.vepay.common.service.VepayService", serviceName = "VepayService", targetNamespace = "http://service.common.vepay.modules.bgbilling.seltevo.ru/", portName = "VepayServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class VepayServiceImpl extends PaymentModuleEndpoint implements VepayService {
}
