/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.moneta.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import java.math.BigDecimal;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.moneta.common.bean.Transaction;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/** The Moneta payment module: online payments and the list of transactions. */
@WebService
@XmlSeeAlso({Transaction.class})
public interface MonetaService {

    void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException;

    void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException;

    /** The contract's transactions of the period, newest first; null arguments do not filter. */
    SearchResult<Transaction> searchTransactionList(int contractId, Integer transactionId, Integer status, Period period, String comment, Page page) throws BGException;
}
