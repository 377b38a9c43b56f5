/*
 * Connects the payment pages to UnitellerService, autopayments included. Every override forwards
 * its arguments unchanged, covering the begin and end steps and the three autopayment operations.
 * Beyond the injected service it holds no state, so each call returns or throws exactly what the
 * service does.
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
import ru.seltevo.bgbilling.modules.uniteller.common.service.UnitellerService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

/**
 * Класс, обеспечивающий работу оплаты в модуле Uniteller
 */
@Named
@SessionModuleScoped
@BGInjection
public class UnitellerPaymentBean
        extends AbstractPaymentBean
        implements PaymentServiceProviderBean, Serializable {
    /**
     * Injected through BGInject; all five overrides depend on it.
     */
    @BGInject
    private UnitellerService unitellerService;

    @Override
    public Autopayment autopaymentGet(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // The Autopayment the service gives for the contract is returned unchanged, null included.
        return unitellerService.autopaymentGet(contractId);
    }

    @Override
    public void autopaymentDeactivate(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // Deactivation happens entirely in the service; its declared exceptions propagate to the
        // caller.
        unitellerService.autopaymentDeactivate(contractId);
    }

    @Override
    public void beginTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> transactionType, Holder<MapHolder<String, String>> transactionAttributeList) throws BGException {
        // Results come back to the caller through the same url, transactionType and
        // transactionAttributeList Holder objects.
        unitellerService.beginTransaction(contractId, sum, url, transactionType, transactionAttributeList);
    }

    @Override
    public void beginAutopaymentTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> transactionType,
                                            Holder<MapHolder<String, String>> transactionAttributeList,
                                            ContractAutopaymentMode autopaymentMode) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // Same call shape as beginTransaction, with the autopaymentMode forwarded unchanged.
        unitellerService.beginAutopaymentTransaction(contractId, sum, url, transactionType, transactionAttributeList, autopaymentMode);
    }

    @Override
    public void endTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> transactionType, Holder<MapHolder<String, String>> transactionAttributeList) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // Nothing else happens after the service returns, unlike the Moneta bean, which rebuilds
        // its transaction list here.
        unitellerService.endTransaction(contractId, sum, url, transactionType, transactionAttributeList);
    }
}
