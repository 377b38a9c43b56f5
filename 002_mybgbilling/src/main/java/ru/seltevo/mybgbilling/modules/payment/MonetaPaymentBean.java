/*
 * Shows a contract's recent Moneta transactions and forwards the payment steps to MonetaService.
 * init calls populate, which stores an Expirable wrapping a transaction search, and
 * getRecentTransactions reads it and turns any failure into null. endTransaction calls populate
 * again after the service returns, so later reads use a new wrapper. The autopayment methods do
 * nothing.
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
import ru.seltevo.bgbilling.modules.moneta.common.bean.Transaction;
import ru.seltevo.bgbilling.modules.moneta.common.service.MonetaService;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

/**
 * Класс, отвечающий за отображение последних транзакций в Модуле Moneta
 */
@Named("monetaPaymentBean")
@SessionModuleScoped
@BGInjection
public class MonetaPaymentBean extends AbstractPaymentBean implements PaymentServiceProviderBean, Serializable {

    private static final Logger logger = LogManager.getLogger();

    @BGInject
    private MonetaService monetaService;

    /**
     * Null until init runs populate; each populate call replaces it.
     */
    private Expirable<SearchResult<Transaction>> recentTransactionList;

    /**
     * Выборка списка транзакций выполняется за последние 30 дней
     */
    private Period getPeriod() {
        ZonedDateTime now = ZonedDateTime.now();
        // The end lies ten minutes past now, so a transaction stamped just after still fits; for
        // now 12:00 the period runs from 12:00 thirty days back to 12:10 today.
        return new Period( Date.from(now.minusDays(30).toInstant()), Date.from(now.plusMinutes(10).toInstant()) );
    }

    public void populate() {
        // The search sits in a lambda, so getPeriod and getContractId run when the Expirable
        // evaluates it, not here; the null arguments leave those filters unset, and 1L with
        // TimeUnit.MINUTES give the wrapper a one-minute lifetime.
        recentTransactionList = Expirable.asyncOf(
                () -> monetaService.searchTransactionList(getContractId(), null, null, getPeriod(), null, new Page(1, 10)),
                1L, TimeUnit.MINUTES);
    }

    @Override
    protected void init() {
        populate();
    }

    /**
     * unsupported
     */
    @Override
    public Autopayment autopaymentGet(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // Autopayment is not handled here; callers get null rather than an exception.
        return null;
    }

    /**
     * unsupported
     */
    @Override
    public void autopaymentDeactivate(int contractId) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
    }

    @Override
    public void beginTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> systemTransactionId, Holder<MapHolder<String, String>> paymentAttributes) throws BGException {
        monetaService.beginTransaction(contractId, sum, url, systemTransactionId, paymentAttributes);
    }

    /**
     * unsupported
     */
    @Override
    public void beginAutopaymentTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> systemTransactionId, Holder<MapHolder<String, String>> paymentAttributes, ContractAutopaymentMode mode) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
    }

    @Override
    public void endTransaction(int contractId, BigDecimal sum, Holder<String> url, Holder<String> systemTransactionId, Holder<MapHolder<String, String>> paymentAttributes) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        // If this throws, populate below is skipped and the old wrapper stays.
        monetaService.endTransaction(contractId, sum, url, systemTransactionId, paymentAttributes);
        // A new wrapper means the next read does not reuse a result fetched before the payment
        // closed.
        populate();
    }

    /**
     * @return Список последних транзакций. Если его не удалось получить - 'null'
     */
    @Override
    public List<? extends BGAbstractTransaction> getRecentTransactions() {
        try {
            // Any failure from get, including a NullPointerException when populate has not run
            // yet, lands in the catch below.
            SearchResult<Transaction> result = recentTransactionList.get();
            if ( result == null ) {
                return null;
            } else {
                return result.getList();
            }
        } catch (Exception ex) {
            // The error is logged and swallowed, so a failed fetch and a null result both reach
            // callers as null.
            logger.error(ex.getMessage(), ex);
        }
        return null;
    }
}
