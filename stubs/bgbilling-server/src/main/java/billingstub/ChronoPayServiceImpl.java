/* Billing server stand-in: the payment module "chronopay" (see PaymentModuleEndpoint). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.chronopay.common.bean.Transaction;
import ru.seltevo.bgbilling.modules.chronopay.common.service.ChronoPayService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.chronopay.common.service.ChronoPayService", serviceName = "ChronoPayService", targetNamespace = "http://service.common.chronopay.modules.bgbilling.seltevo.ru/", portName = "ChronoPayServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ChronoPayServiceImpl extends PaymentModuleEndpoint implements ChronoPayService {

    @Override
    public SearchResult<Transaction> searchTransactionList(int contractId, Integer transactionId, Integer status, Period period, String comment, Page page) throws BGException {
        return transactions(contractId, period, page, Transaction::new);
    }
}
