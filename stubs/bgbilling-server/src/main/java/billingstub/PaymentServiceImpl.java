/* Billing server stand-in: payments of contracts and their types. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService", serviceName = "PaymentService", targetNamespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", portName = "PaymentServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class PaymentServiceImpl extends Endpoint implements PaymentService {

    @Override
    public List<Payment> paymentList(int contractId, Period period, int sort, Page page) throws BGException {
        return Money.of("payments", contractId, period.getDateFrom(), period.getDateTo()).stream().map(r -> {
            Payment payment = new Payment();
            payment.setId(State.integer(r, "id"));
            payment.setContractId(contractId);
            payment.setDate(State.date(r, "date"));
            payment.setSum(State.decimal(r, "sum"));
            payment.setTypeId(State.integer(r, "typeId"));
            payment.setComment(State.string(r, "comment"));
            return payment;
        }).collect(Collectors.toList());
    }

    @Override
    public List<PaymentType> paymentTypeList() throws BGException {
        return state().find("paymentTypes", r -> true).stream().map(r -> {
            PaymentType type = new PaymentType();
            type.setId(State.integer(r, "id"));
            type.setTitle(State.string(r, "title"));
            return type;
        }).collect(Collectors.toList());
    }
}
