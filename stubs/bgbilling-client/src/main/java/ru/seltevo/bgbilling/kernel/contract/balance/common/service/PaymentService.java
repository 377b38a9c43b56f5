/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/** Payments to contracts. */
@WebService
public interface PaymentService {

    List<Payment> paymentList(int contractId, Period period, int sort, Page page) throws BGException;

    List<PaymentType> paymentTypeList() throws BGException;
}
