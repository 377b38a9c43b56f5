/*
 * Adapts the AGR payment service to the shared payment-bean contract, taking the payment config,
 * the autopayment service and the null recent-transaction list from AbstractPaymentBean. Both
 * transaction steps hand their Holder arguments straight to agrService, so whatever the service
 * stores in url, mode and params is what the caller reads afterwards.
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
import ru.seltevo.bgbilling.modules.agr.common.service.AGRService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named("agrPaymentBean")
@SessionModuleScoped
@BGInjection
public class AGRPaymentBean
        extends AbstractPaymentBean
        implements PaymentServiceProviderBean, Serializable {

    @BGInject
    private AGRService agrService;

    /**
     * Returns true unconditionally for this provider.
     */
    @Override
    public boolean isNeedPhone() {
        return true;
    }

    @Override
    public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params ) throws BGException {
        agrService.beginTransaction(contractId, amount, url, mode, params);
    }

    /**
     * Unlike the Alfabank and ChronoPay beans, no cached state is rebuilt after the call.
     */
    @Override
    public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params ) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        agrService.endTransaction(contractId, amount, url, mode, params);
    }
}
