/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common.service;

import jakarta.xml.ws.Holder;
import java.math.BigDecimal;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.common.model.MapHolder;

/**
 * A payment system: beginTransaction gives the address the customer's browser goes to (url), how it goes there
 * (mode, e.g. "redirect") and the parameters; endTransaction is called when the browser comes back. A payment
 * system without autopayment has none to show and refuses to start one.
 */
public interface PaymentServiceProvider {

    void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException;

    void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    default void beginAutopaymentTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params, ContractAutopaymentMode autopaymentMode)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        throw new BGMessageException("Autopayment is not supported", "autopayment.notSupported");
    }

    default Autopayment autopaymentGet(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        return null;
    }

    default void autopaymentDeactivate(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
    }
}
