/* Billing server stand-in: the payment module "robokassa" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.robokassa.common.service.RobokassaService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.robokassa.common.service.RobokassaService", serviceName = "RobokassaService", targetNamespace = "http://service.common.robokassa.modules.bgbilling.seltevo.ru/", portName = "RobokassaServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class RobokassaServiceImpl extends PaymentModuleEndpoint implements RobokassaService {
}
