/*
 * Connects the payment pages to PayMasterService: every method passes its arguments through
 * unchanged and returns or throws whatever the service does. Unlike the Moneta bean, it supports
 * autopayments by forwarding autopaymentGet, autopaymentDeactivate and
 * beginAutopaymentTransaction. It keeps no state of its own beyond the injected service.
 */
package ru.seltevo.mybgbilling.modules.payment;

import jakarta.inject.Named;
import jakarta.xml.ws.Holder;

import java.io.Serializable;
import java.math.BigDecimal;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.modules.paymaster.common.service.PayMasterService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class PaymasterPaymentBean
        extends AbstractPaymentBean
        implements PaymentServiceProviderBean, Serializable {

    @BGInject
    private PayMasterService payMasterService;

    @Override
    public void beginTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> transactionType, Holder<MapHolder<String, String>> transactionAttributeList) throws BGException {
        // The fourth Holder is named transactionType here, while the Moneta bean calls the same
        // position systemTransactionId; either way it is handed on as is and the service decides
        // what it holds.
        payMasterService.beginTransaction(contractId, sum, url, transactionType, transactionAttributeList);
    }

    @Override
    public void endTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> transactionType, Holder<MapHolder<String, String>> transactionAttributeList)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // Nothing is refreshed after the transaction ends; any of the four declared exceptions
        // from the service reaches the caller.
        payMasterService.endTransaction(contractId, sum, url, transactionType, transactionAttributeList);
    }

    @Override
    public Autopayment autopaymentGet(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // The service's Autopayment for the contract is returned as is, null included.
        return payMasterService.autopaymentGet(contractId);
    }

    @Override
    public void autopaymentDeactivate(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        payMasterService.autopaymentDeactivate(contractId);
    }

    @Override
    public void beginAutopaymentTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> transactionType,
            Holder<MapHolder<String, String>> transactionAttributeList,
            ContractAutopaymentMode autopaymentMode) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // The autopaymentMode is forwarded with the other arguments; any values the service sets
        // in the Holders reach the caller, as in beginTransaction.
        payMasterService.beginAutopaymentTransaction(contractId, sum, url, transactionType, transactionAttributeList, autopaymentMode);
    }
}
