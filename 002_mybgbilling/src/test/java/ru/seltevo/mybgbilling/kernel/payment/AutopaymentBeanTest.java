/*
 * Runs AutopaymentBean.apply against three modes, with every maximum and minimum set by init,
 * through two subclasses that catch its output. Error messages go to a static list with their
 * client id. The sum passed to PaymentBean.beginTransaction is kept in started instead of starting
 * a payment. apply clears both before each call and returns the first message, or null when the
 * mode passed.
 */
package ru.seltevo.mybgbilling.kernel.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jakarta.enterprise.inject.Instance;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;

/** The range checks of the autopayment modes and the sum the transaction starts with. */
class AutopaymentBeanTest {

    /**
     * Static because the nested subclasses write here; apply clears both before each run.
     */
    static final List<String> messages = new ArrayList<>();
    static BigDecimal started;

    static class CheckedAutopaymentBean extends AutopaymentBean {
        @Override
        protected void addErrorMessage(String clientId, String message) {
            messages.add(clientId + " " + message);
        }
    }

    static class StartingPaymentBean extends PaymentBean {
        @Override
        String beginTransaction(BigDecimal amount, ContractAutopaymentMode autopaymentMode) {
            started = amount;
            // No transaction is begun; the sum is only recorded.
            return null;
        }
    }

    private final AutopaymentBean bean = new CheckedAutopaymentBean();

    @BeforeEach
    void init() throws Exception {
        PaymentBean paymentBean = new StartingPaymentBean();
        // The paymentBean field is a CDI Instance: the proxy answers get with the stub and any
        // other call with null. The helper searches superclasses because the field is declared
        // above CheckedAutopaymentBean.
        PaymentBeanTest.set(bean, "paymentBean", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Instance.class},
                (proxy, method, args) -> method.getName().equals("get") ? paymentBean : null));
        bean.getAutoMode().setDaySumMax(new BigDecimal("1000"));
        bean.getAutoMode().setWeekSumMax(new BigDecimal("3000"));
        bean.getAutoMode().setMonthSumMax(new BigDecimal("10000"));
        // The weekly and monthly modes share the range 100 to 2000.
        for (ContractAutopaymentMode.ContractAutopaymentModePeriodic mode : List.of(bean.getWeekMode(), bean.getMonthMode())) {
            mode.setSumMin(new BigDecimal("100"));
            mode.setSumMax(new BigDecimal("2000"));
        }
    }

    private String apply(AutopaymentMode mode) throws Exception {
        messages.clear();
        started = null;
        bean.setAutopaymentMode(mode);
        bean.apply();
        // Only the first message counts, so each check is reached only once the checks before it
        // pass.
        return messages.isEmpty() ? null : messages.get(0);
    }

    @Test
    void limitsArePositiveWholeSumsWithinTheirMaximums() throws Exception {
        // No day sum is set yet, so the first field fails.
        assertEquals("autopaymentForm:autoModeDaySum Укажите корректную сумму!", apply(AutopaymentMode.AUTO));
        // 1000.90 passes against a day maximum of 1000; the week sum is then one over its maximum.
        bean.getAutoMode().setDaySum(new BigDecimal("1000.90"));
        bean.getAutoMode().setWeekSum(new BigDecimal("3001"));
        assertEquals("autopaymentForm:autoModeWeekSum Сумма недельного лимита должна быть не более 3000.", apply(AutopaymentMode.AUTO));
        bean.getAutoMode().setWeekSum(new BigDecimal("3000"));
        // The month sum is still unset.
        assertEquals("autopaymentForm:autoModeMonthSum Укажите корректную сумму!", apply(AutopaymentMode.AUTO));
        bean.getAutoMode().setMonthSum(new BigDecimal("10000.5"));
        assertNull(apply(AutopaymentMode.AUTO));
        // The day limit 1000.90 reaches the transaction as 1000.
        assertEquals(new BigDecimal("1000"), started, "the day limit, floored, starts the transaction");
    }

    @Test
    void weeklyAndMonthlyNeedADayOfThePeriodAndASumInRange() throws Exception {
        // Day 8 is past the last day of the week; 7 passes.
        bean.getWeekMode().setDay(8);
        assertEquals("autopaymentForm:weekModeDay Укажите корректный день недели!", apply(AutopaymentMode.WEEK));
        bean.getWeekMode().setDay(7);
        bean.getWeekMode().setSum(new BigDecimal("99.9"));
        assertEquals("autopaymentForm:weekModeSum Сумма пополнения должна быть не менее 100 и не более 2000.", apply(AutopaymentMode.WEEK));
        bean.getWeekMode().setSum(new BigDecimal("150"));
        assertNull(apply(AutopaymentMode.WEEK));
        // 150 was chosen, yet the transaction starts with the mode's minimum, 100.
        assertEquals(new BigDecimal("100"), started, "the minimum sum starts the transaction");

        // Day 32 is refused and 31 passes; 2001 is then one over the maximum.
        bean.getMonthMode().setDay(32);
        assertEquals("autopaymentForm:monthModeDay Укажите корректный день месяца!", apply(AutopaymentMode.MONTH));
        bean.getMonthMode().setDay(31);
        bean.getMonthMode().setSum(new BigDecimal("2001"));
        assertEquals("autopaymentForm:monthModeSum Сумма пополнения должна быть не менее 100 и не более 2000.", apply(AutopaymentMode.MONTH));
    }
}
