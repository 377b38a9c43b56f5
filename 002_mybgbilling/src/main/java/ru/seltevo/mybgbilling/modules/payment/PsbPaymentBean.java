/*
 * Connects the payment flow to PSBService by forwarding beginTransaction and endTransaction with
 * their arguments unchanged. It overrides no autopayment method and holds no state besides the
 * injected service.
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
import ru.seltevo.bgbilling.modules.psb.common.service.PSBService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class PsbPaymentBean extends AbstractPaymentBean implements PaymentServiceProviderBean, Serializable {
    /**
     * Injected through BGInject; both overrides call it directly.
     */
    @BGInject
    private PSBService psbService;

    @Override
    public void beginTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> transactionType, Holder<MapHolder<String, String>> transactionAttributeList) throws BGException {
        // Values the service sets in url, transactionType and transactionAttributeList reach the
        // caller through the same Holder objects.
        psbService.beginTransaction(contractId, sum, url, transactionType, transactionAttributeList);
    }

    @Override
    public void endTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> transactionType, Holder<MapHolder<String, String>> transactionAttributeList) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // Nothing is refreshed afterwards; any declared exception from the service propagates to
        // the caller.
        psbService.endTransaction(contractId, sum, url, transactionType, transactionAttributeList);
    }
}
