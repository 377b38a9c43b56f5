/* Billing server stand-in: the payment module "psb" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.psb.common.service.PSBService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.psb.common.service.PSBService", serviceName = "PSBService", targetNamespace = "http://service.common.psb.modules.bgbilling.seltevo.ru/", portName = "PSBServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class PSBServiceImpl extends PaymentModuleEndpoint implements PSBService {
}
