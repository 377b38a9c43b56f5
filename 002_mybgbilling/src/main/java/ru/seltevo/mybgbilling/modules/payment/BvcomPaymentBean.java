/*
 * Wires the BVCom payment service, held in bvComService, into the shared payment-bean contract by
 * forwarding both transaction steps unchanged. The caller's Holder objects are the ones the
 * service receives, so anything it writes to url, mode or params is visible to the caller once the
 * call returns; all other behaviour is inherited from AbstractPaymentBean.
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
import ru.seltevo.bgbilling.modules.bvcom.common.service.BVComService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class BvcomPaymentBean
        extends AbstractPaymentBean
        implements PaymentServiceProviderBean, Serializable {

    @BGInject
    private BVComService bvComService;

    @Override
    public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url,
                                 Holder<String> mode, Holder<MapHolder<String, String>> params ) throws BGException {
        bvComService.beginTransaction(contractId, amount, url, mode, params);
    }

    /**
     * Forwards only; unlike the Alfabank and ChronoPay beans it keeps no transaction list to
     * refresh.
     */
    @Override
    public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params )
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        bvComService.endTransaction(contractId, amount, url, mode, params);
    }
}
