/*
 * Connects the Alfabank service to the payment-bean contract and keeps a short list of the
 * contract's recent Alfabank transactions. populate replaces recentTransactionList with an
 * Expirable built by asyncOf around a search lambda, given a lifetime of one minute; init builds
 * the first one and endTransaction builds a new one after each finished payment.
 * getRecentTransactions reads it and turns both a null result and any exception into null.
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
import ru.seltevo.bgbilling.modules.alfabank.common.bean.Transaction;
import ru.seltevo.bgbilling.modules.alfabank.common.service.AlfabankService;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class AlfabankPaymentBean
        extends AbstractPaymentBean
        implements PaymentServiceProviderBean, Serializable {

    private final static Logger logger = LogManager.getLogger();

    @BGInject
    private AlfabankService alfabankService;

    /**
     * Replaced whole by each populate call, never changed in place.
     */
    private Expirable<SearchResult<Transaction>> recentTransactionList;

    /**
     * Spans 30 days before now to 10 minutes after now; at 12:00 on day 31 that is 12:00 on day 1
     * to 12:10 on day 31, so records stamped up to 10 minutes ahead of this server's clock still
     * fall inside.
     */
    private Period getPeriod(){
        ZonedDateTime now = ZonedDateTime.now();
        return new Period(
                Date.from(now.minusDays(30).toInstant()),
                Date.from(now.plusMinutes(10).toInstant()));
    }

    public void populate(){
        // getContractId and getPeriod run inside the lambda, so the contract and window are taken
        // when the search runs, not when populate is called; the null filters and Page(1, 10) go
        // to the service as they are.
        recentTransactionList = Expirable.asyncOf(() ->
                alfabankService.searchTransactionList(
                        getContractId(), null,null, getPeriod(), null, new Page(1, 10)),
            1, TimeUnit.MINUTES);
    }

    @Override
    protected void init() {
        populate();
    }

    @Override
    public Autopayment autopaymentGet(int contractId) throws
        BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        return alfabankService.autopaymentGet(contractId);
    }

    @Override
    public void autopaymentDeactivate(int contractId)
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        alfabankService.autopaymentDeactivate(contractId);
    }

    @Override
    public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url,
                                 Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException {
        alfabankService.beginTransaction(contractId, amount, url, mode, params);
    }

    @Override
    public void beginAutopaymentTransaction(int contractId, BigDecimal amount,
            Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params,
            ContractAutopaymentMode autopaymentMode) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        alfabankService.beginAutopaymentTransaction(contractId, amount, url, mode, params, autopaymentMode);
    }

    @Override
    public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode,
            Holder<MapHolder<String, String>> params ) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        alfabankService.endTransaction(contractId, amount, url, mode, params);
        // Rebuilt so the next getRecentTransactions searches again instead of reusing a result
        // fetched before this payment.
        this.populate();
    }

    @Override
    public List<? extends BGAbstractTransaction> getRecentTransactions() {
        try {
            // Any exception from get() is logged with its stack trace and reported as null, like a
            // null result, so callers must handle null as well as a list.
            SearchResult<Transaction> result = recentTransactionList.get();
            if (result == null) return null;
            return result.getList();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }
}
