/* Billing server stand-in: the payment module "sberbank" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.sberbank.common.service.SberbankService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.sberbank.common.service.SberbankService", serviceName = "SberbankService", targetNamespace = "http://service.common.sberbank.modules.bgbilling.seltevo.ru/", portName = "SberbankServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class SberbankServiceImpl extends PaymentModuleEndpoint implements SberbankService {
}
