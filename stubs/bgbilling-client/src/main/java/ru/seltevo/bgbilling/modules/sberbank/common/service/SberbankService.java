/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.sberbank.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import java.math.BigDecimal;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.common.model.MapHolder;

/** The Sberbank payment module: online payments, autopayment. */
@WebService
@XmlSeeAlso({ContractAutopaymentMode.ContractAutopaymentModeAuto.class, ContractAutopaymentMode.ContractAutopaymentModePeriodic.class})
public interface SberbankService {

    void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException;

    void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException;

    void beginAutopaymentTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params,
            ContractAutopaymentMode autopaymentMode) throws BGException;

    Autopayment autopaymentGet(int contractId) throws BGException;

    void autopaymentDeactivate(int contractId) throws BGException;
}
