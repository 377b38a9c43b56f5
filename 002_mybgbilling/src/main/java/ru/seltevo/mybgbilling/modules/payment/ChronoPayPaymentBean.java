/*
 * Connects the ChronoPay service to the payment-bean contract and keeps the contract's recent
 * ChronoPay transactions behind an Expirable. populate swaps in a new Expirable built by asyncOf
 * around a search lambda with a one-minute lifetime argument; init creates the first and
 * endTransaction a fresh one after each finished payment. Autopayment lookup and deactivation
 * answer locally without the service, while starting an autopayment transaction goes to
 * chronoPayService.
 */
package ru.seltevo.mybgbilling.modules.payment;

import jakarta.inject.Named;
import jakarta.xml.ws.Holder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.BGAbstractTransaction;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.modules.chronopay.common.bean.Transaction;
import ru.seltevo.bgbilling.modules.chronopay.common.service.ChronoPayService;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named("chronopayPaymentBean")
@SessionModuleScoped
@BGInjection
public class ChronoPayPaymentBean
        extends AbstractPaymentBean
        implements PaymentServiceProviderBean, Serializable {

    private final static Logger logger = LogManager.getLogger();


    @BGInject
    private ChronoPayService chronoPayService;

    /**
     * Swapped for a new object by each populate call.
     */
    private Expirable<SearchResult<Transaction>> recentTransactionList;

    /**
     * Window of 30 days back to 10 minutes ahead; a call at 09:00 yields 09:00 thirty days earlier
     * through 09:10 today, so transactions timestamped slightly past this server's now are still
     * found.
     */
    private Period getPeriod(){
        ZonedDateTime now = ZonedDateTime.now();
        return new Period(
                Date.from(now.minusDays(30).toInstant()),
                Date.from(now.plusMinutes(10).toInstant()));
    }

    public void populate(){
        // The contract id and window are read inside the lambda, at search time; the nulls and
        // Page(1, 10) are passed to the service unchanged.
        recentTransactionList = Expirable.asyncOf(() ->
                        chronoPayService.searchTransactionList(
                                getContractId(), null,null, getPeriod(), null, new Page(1, 10)),
                1, TimeUnit.MINUTES);
    }

    @Override
    protected void init() {
        populate();
    }

    @Override
    public Autopayment autopaymentGet(int contractId)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // Returns null for every contract, so callers get no autopayment record from this
        // provider; autopaymentDeactivate below likewise has an empty body.
        return null;
    }

    @Override
    public void autopaymentDeactivate(int contractId)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {

    }

    @Override
    public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url,
                                 Holder<String> mode, Holder<MapHolder<String, String>> params ) throws BGException {
        chronoPayService.beginTransaction(contractId, amount, url, mode, params);
    }

    @Override
    public void beginAutopaymentTransaction(int contractId, BigDecimal amount,
                                            Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params,
                                            ContractAutopaymentMode autopaymentMode) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        chronoPayService.beginAutopaymentTransaction(contractId, amount, url, mode, params, autopaymentMode);
    }

    @Override
    public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
                               Holder<MapHolder<String, String>> params ) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        chronoPayService.endTransaction(contractId, amount, url, mode, params);
        // Rebuilt so the just-finished payment is searched for on the next read rather than served
        // from the previous result.
        this.populate();
    }

    @Override
    public List<? extends BGAbstractTransaction> getRecentTransactions() {
        try {
            // A null result and any exception both come back as null, the exception first logged
            // with its stack trace, so the caller never sees the error.
            SearchResult<Transaction> result = recentTransactionList.get();
            if (result == null) return null;
            return result.getList();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }
}
