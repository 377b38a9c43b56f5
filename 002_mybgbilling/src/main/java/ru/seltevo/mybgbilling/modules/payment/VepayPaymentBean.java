/*
 * Session-scoped payment bean that forwards each autopayment and transaction call for a contract
 * to the injected VepayService and adds no logic of its own. Every method passes its arguments
 * through unchanged, so the results and the url, mode and params Holder values come straight from
 * the service.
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
import ru.seltevo.bgbilling.modules.vepay.common.service.VepayService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class VepayPaymentBean extends AbstractPaymentBean implements PaymentServiceProviderBean, Serializable {
    @BGInject
    private VepayService vepayService;

    @Override
    public Autopayment autopaymentGet(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        return vepayService.autopaymentGet(contractId);
    }

    @Override
    public void autopaymentDeactivate(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        vepayService.autopaymentDeactivate(contractId);
    }

    /**
     * The Holder arguments are JAX-WS in/out containers, so the caller reads back whatever url,
     * mode and form params the service sets in them.
     */
    @Override
    public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException {
        vepayService.beginTransaction(contractId, amount, url, mode, params);
    }

    @Override
    public void beginAutopaymentTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
                                            Holder<MapHolder<String, String>> params, ContractAutopaymentMode autopaymentMode) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        vepayService.beginAutopaymentTransaction(contractId, amount, url, mode, params, autopaymentMode);
    }

    @Override
    public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        vepayService.endTransaction(contractId, amount, url, mode, params);
    }
}
