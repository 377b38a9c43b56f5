/* Billing server stand-in: the payment module "tinkoff" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.modules.tinkoff.common.service.TinkoffService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.tinkoff.common.service.TinkoffService", serviceName = "TinkoffService", targetNamespace = "http://service.common.tinkoff.modules.bgbilling.seltevo.ru/", portName = "TinkoffServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class TinkoffServiceImpl extends PaymentModuleEndpoint implements TinkoffService {
}
