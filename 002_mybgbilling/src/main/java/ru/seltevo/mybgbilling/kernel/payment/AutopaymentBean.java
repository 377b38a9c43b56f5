/*
 * Backs the autopayment form for the current contract. populate asks the session's payment
 * provider for the contract's available modes and its current autopayment, held as suppliers that
 * return null until a provider is found. autopayment copies those values into three editable mode
 * objects and picks the selected mode. apply validates the fields of that mode and hands its
 * object to the payment bean to start a transaction, while autopaymentDeactivate switches
 * autopayment off and reloads the suppliers.
 */
package ru.seltevo.mybgbilling.kernel.payment;

import jakarta.enterprise.context.SessionScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode.ContractAutopaymentModeAuto;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode.ContractAutopaymentModePeriodic;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.modules.payment.PaymentServiceProviderBean;

/**
 * Бин для работы с автоплатежом
 *
 */
@Named
@SessionScoped
@BGInjection
public class AutopaymentBean extends AbstractBean implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Looked up through get() at each use, so every call obtains the PaymentBean from the
     * container.
     */
    @Inject
    private Instance<PaymentBean> paymentBean;

    /**
     * Placeholders that return null until populate replaces them with loaders for the contract.
     */
    private Supplier<List<ContractAutopaymentMode>> contractAutopaymentModeList = () -> null;
    private Supplier<Autopayment> currentAutopayment = () -> null;
    private Supplier<ContractAutopaymentMode> currentContractAutopaymentMode = () -> null;

    /**
     * Form state edited on the page; autopayment fills these from the server and apply reads them
     * back.
     */
    private AutopaymentMode autopaymentMode = AutopaymentMode.AUTO;
    private ContractAutopaymentModeAuto autoMode = new ContractAutopaymentModeAuto();
    private ContractAutopaymentModePeriodic weekMode = new ContractAutopaymentModePeriodic();
    private ContractAutopaymentModePeriodic monthMode = new ContractAutopaymentModePeriodic();

    public AutopaymentMode getAutopaymentMode() {
        return autopaymentMode;
    }

    public void setAutopaymentMode(AutopaymentMode autopaymentMode) {
        this.autopaymentMode = autopaymentMode;
    }

    /**
     * Lets the page set the mode by its numeric code, mapped through
     * AutopaymentMode.getAutopaymentModeByCode.
     */
    public void setAutopaymentMode(int code) {
        this.autopaymentMode = AutopaymentMode.getAutopaymentModeByCode(code);
    }

    public ContractAutopaymentModeAuto getAutoMode() {
        return autoMode;
    }

    public ContractAutopaymentModePeriodic getWeekMode() {
        return weekMode;
    }

    public ContractAutopaymentModePeriodic getMonthMode() {
        return monthMode;
    }

    public List<ContractAutopaymentMode> getContractAutopaymentModeList() {
        return contractAutopaymentModeList.get();
    }

    public Autopayment getCurrentAutopayment() {
        return currentAutopayment.get();
    }

    public ContractAutopaymentMode getCurrentContractAutopaymentMode() {
        return currentContractAutopaymentMode.get();
    }

    /**
     * Navigates to the autopayment page and prepares the form from the mode list, so populate must
     * have run with a provider for the list to hold data.
     */
    public void autopayment() {
        logger.info("autopayment");
        navigationBean.setPage("kernel/paymentAuto", 0);
        boolean haveAuto = false, haveMonth = false, haveWeek = false;
        // Each offered mode copies its limits into the matching form object: the sums and their
        // maximums for AUTO, and the day, sum, minimum and maximum for MONTH and WEEK. The casts
        // rely on the mode value matching the concrete class.
        for (ContractAutopaymentMode mode: getContractAutopaymentModeList()){
            switch (mode.getMode()){
                case AUTO: {
                    haveAuto = true;
                    ContractAutopaymentModeAuto m = (ContractAutopaymentModeAuto)mode;
                    autoMode.setMode(m.getMode());
                    autoMode.setDaySum(m.getDaySum());
                    autoMode.setDaySumMax(m.getDaySumMax());
                    autoMode.setWeekSum(m.getWeekSum());
                    autoMode.setWeekSumMax(m.getWeekSumMax());
                    autoMode.setMonthSum(m.getMonthSum());
                    autoMode.setMonthSumMax(m.getMonthSumMax());
                }break;
                case MONTH:{
                    haveMonth = true;
                    ContractAutopaymentModePeriodic m = (ContractAutopaymentModePeriodic)mode;
                    monthMode.setMode(m.getMode());
                    monthMode.setDay(m.getDay());
                    monthMode.setSum(m.getSum());
                    monthMode.setSumMin(m.getSumMin());
                    monthMode.setSumMax(m.getSumMax());
                }break;
                case WEEK:{
                    haveWeek = true;
                    ContractAutopaymentModePeriodic m = (ContractAutopaymentModePeriodic)mode;
                    weekMode.setMode(m.getMode());
                    weekMode.setDay(m.getDay());
                    weekMode.setSum(m.getSum());
                    weekMode.setSumMin(m.getSumMin());
                    weekMode.setSumMax(m.getSumMax());
                }break;
            }
        }
        // Default selection: AUTO if offered, else MONTH, else WEEK, and AUTO again when nothing
        // is offered. For example, modes [WEEK, MONTH] select MONTH.
        if (!haveAuto){
            autopaymentMode = AutopaymentMode.MONTH;
            if (!haveMonth){
                autopaymentMode = AutopaymentMode.WEEK;
                if (!haveWeek)
                    autopaymentMode = AutopaymentMode.AUTO;
            }
        }
        // When the contract's current autopayment uses one of the offered modes, that mode becomes
        // selected and its saved day and sums overwrite the form fields. The minimums and maximums
        // copied above stay in place because they are not copied here.
        if (getCurrentContractAutopaymentMode() != null && getContractAutopaymentModeList().stream().anyMatch(a -> a.getMode() == getCurrentContractAutopaymentMode().getMode())){
            autopaymentMode = getCurrentContractAutopaymentMode().getMode();
            switch (autopaymentMode) {
                case AUTO: {
                    ContractAutopaymentModeAuto m = (ContractAutopaymentModeAuto)getCurrentContractAutopaymentMode();
                    autoMode.setMode(m.getMode());
                    autoMode.setDaySum(m.getDaySum());
                    autoMode.setWeekSum(m.getWeekSum());
                    autoMode.setMonthSum(m.getMonthSum());
                }break;
                case MONTH:{
                    ContractAutopaymentModePeriodic m = (ContractAutopaymentModePeriodic)getCurrentContractAutopaymentMode();
                    monthMode.setMode(m.getMode());
                    monthMode.setDay(m.getDay());
                    monthMode.setSum(m.getSum());
                }break;
                case WEEK:{
                    ContractAutopaymentModePeriodic m = (ContractAutopaymentModePeriodic)getCurrentContractAutopaymentMode();
                    weekMode.setMode(m.getMode());
                    weekMode.setDay(m.getDay());
                    weekMode.setSum(m.getSum());
                }break;
            }
        }
    }

    /**
     * Without a provider the suppliers keep what they held before, which on first use are the null
     * placeholders.
     */
    public void populate() {
        PaymentServiceProviderBean paymentProvider = paymentBean.get().getPaymentProviderBean();
        if (paymentProvider != null) {
            ContractAutopaymentService contractAutopaymentService = paymentProvider.getContractAutopaymentService();
            // The mode list and current autopayment are loaded through Async.of. The current mode
            // is built lazily from the current autopayment via
            // ContractAutopaymentMode.fromAutopayment and is null when no autopayment exists.
            contractAutopaymentModeList = Async.of(() -> contractAutopaymentService.contractAutopaymentModeList(getContractId()));
            currentAutopayment = Async.of(() -> paymentProvider.autopaymentGet(getContractId()));
            currentContractAutopaymentMode = Lazy.of(() ->
                    getCurrentAutopayment() != null ?
                            ContractAutopaymentMode.fromAutopayment(getCurrentAutopayment()) : null
            );
        }
    }

    /**
     * Validates the selected mode and starts a payment transaction only if every check passes.
     * Each failed check attaches an error message to the named form field and returns before any
     * transaction starts.
     */
    public void apply() throws BGException, IOException {
        switch (autopaymentMode) {
            case AUTO: {
                // Each sum must be non-null and strictly positive, then is floored to whole units
                // and compared with its maximum. For example, a day sum of 150.75 becomes 150 and
                // fails only if getDaySumMax is below 150. Day, week and month sums are checked in
                // that order, and the first failure stops the checks.
                if (autoMode.getDaySum() == null || BigDecimal.ZERO.compareTo(autoMode.getDaySum()) >= 0){
                    addErrorMessage("autopaymentForm:autoModeDaySum", "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u0443\u044e \u0441\u0443\u043c\u043c\u0443!");
                    return;
                }
                autoMode.setDaySum(autoMode.getDaySum().setScale(0, RoundingMode.FLOOR));
                if (autoMode.getDaySumMax().compareTo(autoMode.getDaySum()) < 0){
                    addErrorMessage("autopaymentForm:autoModeDaySum", "\u0421\u0443\u043c\u043c\u0430 \u0434\u043d\u0435\u0432\u043d\u043e\u0433\u043e \u043b\u0438\u043c\u0438\u0442\u0430 \u0434\u043e\u043b\u0436\u043d\u0430 \u0431\u044b\u0442\u044c \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 " + autoMode.getDaySumMax() + ".");
                    return;
                } else if (autoMode.getWeekSum() == null || BigDecimal.ZERO.compareTo(autoMode.getWeekSum()) >= 0){
                    addErrorMessage("autopaymentForm:autoModeWeekSum", "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u0443\u044e \u0441\u0443\u043c\u043c\u0443!");
                    return;
                }
                autoMode.setWeekSum(autoMode.getWeekSum().setScale(0, RoundingMode.FLOOR));
                if (autoMode.getWeekSumMax().compareTo(autoMode.getWeekSum()) < 0){
                    addErrorMessage("autopaymentForm:autoModeWeekSum", "\u0421\u0443\u043c\u043c\u0430 \u043d\u0435\u0434\u0435\u043b\u044c\u043d\u043e\u0433\u043e \u043b\u0438\u043c\u0438\u0442\u0430 \u0434\u043e\u043b\u0436\u043d\u0430 \u0431\u044b\u0442\u044c \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 " + autoMode.getWeekSumMax() + ".");
                    return;
                } else if (autoMode.getMonthSum() == null || BigDecimal.ZERO.compareTo(autoMode.getMonthSum()) >= 0){
                    addErrorMessage("autopaymentForm:autoModeMonthSum", "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u0443\u044e \u0441\u0443\u043c\u043c\u0443!");
                    return;
                }
                autoMode.setMonthSum(autoMode.getMonthSum().setScale(0, RoundingMode.FLOOR));
                if (autoMode.getMonthSumMax().compareTo(autoMode.getMonthSum()) < 0){
                    addErrorMessage("autopaymentForm:autoModeMonthSum", "\u0421\u0443\u043c\u043c\u0430 \u043c\u0435\u0441\u044f\u0447\u043d\u043e\u0433\u043e \u043b\u0438\u043c\u0438\u0442\u0430 \u0434\u043e\u043b\u0436\u043d\u0430 \u0431\u044b\u0442\u044c \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 " + autoMode.getMonthSumMax() + ".");
                    return;
                }
                // The mode object carries the selected mode into the transaction, which is started
                // with the day sum as its amount.
                autoMode.setMode(autopaymentMode);
                paymentBean.get().beginTransaction(autoMode.getDaySum(), autoMode);
            } break;
            case WEEK: {
                // The week day must lie in 1..7. The sum is floored and must lie within [sumMin,
                // sumMax]; for example, 99.9 floors to 99 and fails when sumMin is 100.
                if (weekMode.getDay() < 1 || weekMode.getDay() > 7){
                    addErrorMessage("autopaymentForm:weekModeDay", "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0434\u0435\u043d\u044c \u043d\u0435\u0434\u0435\u043b\u0438!");
                    return;
                } else if (weekMode.getSum() == null || BigDecimal.ZERO.compareTo(weekMode.getSum()) >= 0){
                    addErrorMessage("autopaymentForm:weekModeSum", "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u0443\u044e \u0441\u0443\u043c\u043c\u0443!");
                    return;
                }
                weekMode.setSum(weekMode.getSum().setScale(0, RoundingMode.FLOOR));
                if (weekMode.getSumMin().compareTo(weekMode.getSum()) > 0 || weekMode.getSumMax().compareTo(weekMode.getSum()) < 0){
                    addErrorMessage("autopaymentForm:weekModeSum", "\u0421\u0443\u043c\u043c\u0430 \u043f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044f \u0434\u043e\u043b\u0436\u043d\u0430 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 " + weekMode.getSumMin() + " \u0438 \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 " + weekMode.getSumMax() + ".");
                    return;
                }
                weekMode.setMode(autopaymentMode);
                // The amount passed here is getSumMin, while the mode object carries the chosen
                // day and sum.
                paymentBean.get().beginTransaction(weekMode.getSumMin(), weekMode);
            } break;
            case MONTH: {
                // The month day must lie in 1..31, followed by the same positivity, flooring and
                // range checks on the sum as for the week mode.
                if (monthMode.getDay() < 1 || monthMode.getDay() > 31){
                    addErrorMessage("autopaymentForm:monthModeDay", "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 \u0434\u0435\u043d\u044c \u043c\u0435\u0441\u044f\u0446\u0430!");
                    return;
                } else if (monthMode.getSum() == null || BigDecimal.ZERO.compareTo(monthMode.getSum()) >= 0){
                    addErrorMessage("autopaymentForm:monthModeSum", "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u0443\u044e \u0441\u0443\u043c\u043c\u0443!");
                    return;
                }
                monthMode.setSum(monthMode.getSum().setScale(0, RoundingMode.FLOOR));
                if (monthMode.getSumMin().compareTo(monthMode.getSum()) > 0 || monthMode.getSumMax().compareTo(monthMode.getSum()) < 0) {
                    addErrorMessage("autopaymentForm:monthModeSum", "\u0421\u0443\u043c\u043c\u0430 \u043f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044f \u0434\u043e\u043b\u0436\u043d\u0430 \u0431\u044b\u0442\u044c \u043d\u0435 \u043c\u0435\u043d\u0435\u0435 " + monthMode.getSumMin() + " \u0438 \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 " + monthMode.getSumMax() + ".");
                    return;
                }
                monthMode.setMode(autopaymentMode);
                // As in the week case, the minimum sum is the amount passed along with the mode
                // object.
                paymentBean.get().beginTransaction(monthMode.getSumMin(), monthMode);
            } break;
        }
    }

    /**
     * Deactivates autopayment for the contract through the provider, then calls populate so the
     * suppliers reload and the page shows the new state.
     */
    public void autopaymentDeactivate() throws BGIllegalArgumentException, BGMessageException, BGIllegalAccessException, BGException {
        paymentBean.get().getPaymentProviderBean().autopaymentDeactivate(getContractId());
        populate();
    }
}
