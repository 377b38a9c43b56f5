/* Billing server stand-in: the payment module "moneta" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.moneta.common.bean.Transaction;
import ru.seltevo.bgbilling.modules.moneta.common.service.MonetaService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.moneta.common.service.MonetaService", serviceName = "MonetaService", targetNamespace = "http://service.common.moneta.modules.bgbilling.seltevo.ru/", portName = "MonetaServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class MonetaServiceImpl extends PaymentModuleEndpoint implements MonetaService {

    @Override
    public SearchResult<Transaction> searchTransactionList(int contractId, Integer transactionId, Integer status, Period period, String comment, Page page) throws BGException {
        return transactions(contractId, period, page, Transaction::new);
    }
}
