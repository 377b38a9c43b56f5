/*
 * Holds what every payment-provider bean shares: the payment configuration, injected through CDI
 * with the PaymentConfigProduce qualifier, and the contract autopayment service, injected through
 * BGInject. Subclasses add only their provider service and its transaction calls.
 */
package ru.seltevo.mybgbilling.modules.payment;

import jakarta.inject.Inject;

import java.io.Serializable;
import java.util.List;

import ru.seltevo.bgbilling.common.bean.BGAbstractTransaction;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfigProducer;

public abstract class AbstractPaymentBean extends AbstractBean
        implements PaymentServiceProviderBean, Serializable {

    @Inject
    @PaymentConfigProducer.PaymentConfigProduce
    private PaymentConfig paymentConfig;

    @BGInject
    private ContractAutopaymentService contractAutopaymentService;

    @Override
    public ContractAutopaymentService getContractAutopaymentService() {
        return contractAutopaymentService;
    }

    @Override
    public boolean isNeedReceiptContacts() {
        // Read from paymentConfig on each call, so it follows whatever the produced config holds.
        return paymentConfig.isNeedReceiptContacts();
    }

    /**
     * Null by default; AlfabankPaymentBean and ChronoPayPaymentBean override it with a real list.
     */
    public List<? extends BGAbstractTransaction> getRecentTransactions() {
        return null;
    }
}
