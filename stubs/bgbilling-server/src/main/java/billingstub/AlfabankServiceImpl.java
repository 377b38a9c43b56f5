/* Billing server stand-in: the payment module "alfabank" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.alfabank.common.bean.Transaction;
import ru.seltevo.bgbilling.modules.alfabank.common.service.AlfabankService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.alfabank.common.service.AlfabankService", serviceName = "AlfabankService", targetNamespace = "http://service.common.alfabank.modules.bgbilling.seltevo.ru/", portName = "AlfabankServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class AlfabankServiceImpl extends PaymentModuleEndpoint implements AlfabankService {

    @Override
    public SearchResult<Transaction> searchTransactionList(int contractId, Integer transactionId, Integer status, Period period, String comment, Page page) throws BGException {
        return transactions(contractId, period, page, Transaction::new);
    }
}
