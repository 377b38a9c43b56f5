/* Billing server stand-in: the payment module "bvcom" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.bvcom.common.service.BVComService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.bvcom.common.service.BVComService", serviceName = "BVComService", targetNamespace = "http://service.common.bvcom.modules.bgbilling.seltevo.ru/", portName = "BVComServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class BVComServiceImpl extends PaymentModuleEndpoint implements BVComService {
}
