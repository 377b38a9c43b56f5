/*
 * Adapts the Assist payment service to the shared payment-bean contract with two pass-through
 * calls; configuration, the autopayment service and the null recent-transaction list come from
 * AbstractPaymentBean. The Holder arguments go to assistService unchanged, so the values it puts
 * into url, mode and params reach the caller.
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
import ru.seltevo.bgbilling.modules.assist.common.service.AssistService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class AssistPaymentBean
        extends AbstractPaymentBean
        implements PaymentServiceProviderBean, Serializable {

    @BGInject
    private AssistService assistService;

    @Override
    public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params ) throws BGException {
        assistService.beginTransaction(contractId, amount, url, mode, params);
    }

    /**
     * No transaction list is kept here, so nothing is rebuilt after the service call.
     */
    @Override
    public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params ) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        assistService.endTransaction(contractId, amount, url, mode, params);
    }
}
