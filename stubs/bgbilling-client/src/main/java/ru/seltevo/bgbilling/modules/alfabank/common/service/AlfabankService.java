/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.alfabank.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import java.math.BigDecimal;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.modules.alfabank.common.bean.Transaction;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/** The Alfabank payment module: online payments, autopayment and the list of transactions. */
@WebService
@XmlSeeAlso({Transaction.class, ContractAutopaymentMode.ContractAutopaymentModeAuto.class, ContractAutopaymentMode.ContractAutopaymentModePeriodic.class})
public interface AlfabankService {

    void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException;

    void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException;

    void beginAutopaymentTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params,
            ContractAutopaymentMode autopaymentMode) throws BGException;

    Autopayment autopaymentGet(int contractId) throws BGException;

    void autopaymentDeactivate(int contractId) throws BGException;

    /** The contract's transactions of the period, newest first; null arguments do not filter. */
    SearchResult<Transaction> searchTransactionList(int contractId, Integer transactionId, Integer status, Period period, String comment, Page page) throws BGException;
}
