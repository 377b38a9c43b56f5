/*
 * Session-scoped bean for viewing and lowering the current contract's limit. It keeps three
 * suppliers (the current limit, the limit movements for a chosen month and the limit parameters);
 * populate rebuilds them and the getters read them through get(). Lowering takes two steps.
 * beginLowerLimit checks the balance mode and moves to step 1. lowerLimit then sends the amount
 * and days to ContractLimitService, returns to step 0 and refreshes the balance and the suppliers.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitMovement;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;
import ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class LimitBean extends AbstractBean implements Serializable
{

    private static final Logger logger = LogManager.getLogger();

    @BGInject(module = false)
    private ContractLimitService contractLimitService;

    @Inject
    private BalanceBean balanceBean;

    /**
     * Month whose movements are listed; any date in it selects the whole month. The movement
     * lambda reads this field each time it runs, so a new month takes effect on a later run, not
     * at setMonth.
     */
    private Date month;

    private Supplier<BigDecimal> contractLimit;

    private Supplier<List<ContractLimitMovement>> contractLimitMovementList;

    private Lazy<ContractLimitParameters> contractLimitParameters;

    /**
     * Term of the limit change in days, sent with the amount; reset to 0 after each lowering.
     */
    private int days;

    private BigDecimal amount;

    @Override
    protected void init() throws BGException
    {
        logger.info("LimitBean.init()");
        super.init();

        month = new Date();

        populate();
    }

    public Date getMonth()
    {
        return month;
    }

    public void setMonth(Date month)
    {
        // A null month falls back to the current date, so the movement query never sees a null
        // month.
        if (month == null)
            month = new Date();

        this.month = month;
    }

    /**
     * Срок действия лимита (в днях)
     * @return days
     */
    public int getDays()
    {
        return days;
    }

    public void setDays(int days)
    {
        this.days = days;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        // Only the absolute value is kept, so -500 becomes 500 and lowerLimit is left to reject
        // only null or zero.
        if (amount != null)
            amount = amount.abs();
        this.amount = amount;
    }

    /**
     * Получить текущий лимит контракта.
     */
    public BigDecimal getContractLimit() throws BGException
    {
        return contractLimit.get();
    }

    /**
     * Получить движения по лимиту контракта.
     */
    public List<ContractLimitMovement> getContractLimitMovementList() throws BGException
    {
        return contractLimitMovementList.get();
    }

    /**
     * Получить параметры лимита контракта.
     */
    public ContractLimitParameters getContractLimitParameters() throws BGException
    {
        return contractLimitParameters.get();
    }

    /**
     * Заново задать поставщиков лимита, движений по лимиту за выбранный месяц и параметров лимита.
     */
    public void populate() throws BGException
    {
        // The limit comes from the service behind Expirable.asyncOf with a 2-minute setting.
        contractLimit = Expirable.asyncOf(() -> contractLimitService.contractLimitGet(getContractId()), 2, TimeUnit.MINUTES);
        // Queries from the first to the last day of the month, both at start of day in the system
        // zone. For a 31-day month that is day 1 00:00 to day 31 00:00. The service's list is
        // passed through reverse before it is returned.
        contractLimitMovementList = Expirable.of(
                () -> reverse(contractLimitService.contractLimitMovementList(
                        getContractId(),
                        Date.from(month.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant()),
                        Date.from(month.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay(ZoneId.systemDefault()).toInstant())
                )),
                2, TimeUnit.MINUTES
        );
        contractLimitParameters = Lazy.of(() -> contractLimitService.contractLimitParametersGet(getContractId()));
    }

    public void beginLowerLimit() throws BGException
    {
        logger.debug("beginLowerLimit");
        // The suppliers are rebuilt before the mode check, so the lowering form reads fresh
        // suppliers.
        populate();

        // Lowering is offered only when the contract's balance mode is 1. Any other mode gets an
        // error message, and the step stays unchanged.
        if (customerBean.getContract().getBalanceMode() == 1)
        {
            try
            {
                // The parameters are fetched here only to detect failure early. A
                // BGRuntimeException is reported through processException, and the method returns
                // before step 1.
                getContractLimitParameters();
            }
            catch (BGRuntimeException e)
            {
                processException(logger, null, e);
                return;
            }

            setStep(1);
        }
        else
        {
            addErrorMessage(null, "Возможность понижения лимита заблокирована");
        }
    }

    public void lowerLimit() throws BGException
    {
        logger.debug("limit");

        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0)
        {
            addErrorMessage(null, "Введите корректное значение суммы пополнения.");
            return;
        }

        // The amount reaching this call is strictly positive. The inputs are cleared afterwards,
        // so the next lowering starts empty.
        contractLimitService.contractLimitMove(getContractId(), amount, days);
        amount = null;
        days = 0;

        setStep(0);
        try
        {
            // The finally block below runs even if the balance refresh throws. The suppliers are
            // rebuilt and the success message is posted, then the exception still propagates.
            balanceBean.populateCurrentContractBalance();
        }
        finally
        {
            populate();
            addInfoMessage(null, "Лимит был успешно понижен.");
        }
    }
}
