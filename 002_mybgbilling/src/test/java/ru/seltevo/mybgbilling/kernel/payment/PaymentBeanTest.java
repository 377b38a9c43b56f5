/*
 * Calls PaymentBean.beginTransaction with a chosen amount, phone, e-mail and autopayment mode, and
 * reads the first error it adds. init wires the bean by reflection to one provider, bank, whose
 * payment bean is the Provider stub below. Each test uses the stub's three flags to decide whether
 * a phone, receipt contacts or an autopayment e-mail are required. The stub's transaction methods
 * do nothing, so only the checks run.
 */
package ru.seltevo.mybgbilling.kernel.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.xml.ws.Holder;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig.PaymentProvider;
import ru.seltevo.mybgbilling.modules.payment.AbstractPaymentBean;

/** The checks of the payment form before a transaction starts: amount, phone and e-mail. */
class PaymentBeanTest {

    /**
     * Shared with the subclass below; cleared in init and before each check.
     */
    static final List<String> messages = new ArrayList<>();

    static class CheckedPaymentBean extends PaymentBean {
        @Override
        protected void addErrorMessage(String clientId, String message) {
            messages.add(message);
        }
    }

    /**
     * Each requirement is a plain flag that a test turns on; all start false.
     */
    static class Provider extends AbstractPaymentBean {
        boolean needPhone;
        boolean needReceiptContacts;
        boolean needAutopaymentEmail;

        @Override
        public boolean isNeedPhone() {
            return needPhone;
        }

        @Override
        public boolean isNeedReceiptContacts() {
            return needReceiptContacts;
        }

        @Override
        public boolean isNeedAutopaymentEmail() {
            return needAutopaymentEmail;
        }

        @Override
        public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) {
        }

        @Override
        public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) {
        }
    }

    private final PaymentBean bean = new CheckedPaymentBean();
    private final Provider provider = new Provider();

    /**
     * Walks from the target's class up through its superclasses and writes the first field found
     * with that name, since the fields live in PaymentBean, above the subclass.
     * AutopaymentBeanTest uses it for the same reason.
     */
    static void set(Object target, String name, Object value) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        // No class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    @BeforeEach
    void init() throws Exception {
        messages.clear();
        // One provider, bank, in module 5, given both as the list and as the map by id, with bank
        // also as the current provider id.
        PaymentProvider paymentProvider = new PaymentProvider();
        paymentProvider.setId("bank");
        paymentProvider.setModuleId(5);
        set(bean, "paymentProviderList", Async.of(() -> List.of(paymentProvider)));
        set(bean, "paymentProviderMap", Async.of(() -> Map.of("bank", paymentProvider)));
        set(bean, "paymentServiceProvider", provider);
        set(bean, "currentPaymentServiceProviderId", "bank");
        set(bean, "navigationBean", new NavigationBean());
    }

    private String check(String amount, String phone, String email, ContractAutopaymentMode autopayment) throws Exception {
        messages.clear();
        bean.setPhone(phone);
        bean.setEmail(email);
        // A null amount is passed on as null rather than parsed.
        bean.beginTransaction(amount != null ? new BigDecimal(amount) : null, autopayment);
        // Only the first message is returned; any later ones are not looked at.
        return messages.isEmpty() ? null : messages.get(0);
    }

    @Test
    void amountMustBeAboveZero() throws Exception {
        assertEquals("Введите корректное значение в поле Сумма.", check(null, null, null, null));
        assertEquals("Введите корректное значение в поле Сумма.", check("0", null, null, null));
        // Null, zero and negative amounts all get the same message.
        assertEquals("Введите корректное значение в поле Сумма.", check("-5", null, null, null));
    }

    @Test
    void aRequiredPhoneIsDigitsOnlyAndAGivenReceiptEmailHasAnAt() throws Exception {
        provider.needPhone = true;
        // A blank phone counts as none.
        assertEquals("Укажите номер телефона.", check("100", " ", null, null));
        // Spaces, a plus sign and hyphens make the phone wrong: it must be digits only.
        assertEquals("Укажите корректный номер телефона.", check("100", "+7 917 000-11-22", null, null));
        provider.needReceiptContacts = true;
        // The phone passes; the e-mail, lacking an @, is refused.
        assertEquals("Укажите корректный email.", check("100", "79170001122", "ivanov.example.org", null));
    }

    @Test
    void receiptContactsNeedAPhoneOrAnEmailEachWellFormed() throws Exception {
        provider.needReceiptContacts = true;
        // An empty phone and a blank e-mail count as neither being given.
        assertEquals("Укажите номер телефона или email.", check("100", "", " ", null));
        // A given phone is checked even though only one contact is needed.
        assertEquals("Укажите корректный номер телефона.", check("100", "8-917", null, null));
        assertEquals("Укажите корректный email.", check("100", null, "ivanov", null));
    }

    @Test
    void anAutopaymentNeedsTheEmailTheProviderAsksFor() throws Exception {
        provider.needAutopaymentEmail = true;
        // An autopayment with no e-mail is refused.
        assertEquals("Укажите email.", check("100", null, null, new ContractAutopaymentMode()));
        provider.needReceiptContacts = true;
        // Even with a valid phone for the receipt, an empty e-mail is refused for the autopayment.
        assertEquals("Укажите email.", check("100", "79170001122", "", new ContractAutopaymentMode()));
    }
}
