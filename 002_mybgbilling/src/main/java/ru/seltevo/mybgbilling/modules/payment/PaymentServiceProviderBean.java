package ru.seltevo.mybgbilling.modules.payment;

import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.common.service.PaymentServiceProvider;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;
import ru.seltevo.common.model.KeyValue;

/**
 * Бин-обёртка для интерфейса {@link PaymentServiceProvider}
 */
public interface PaymentServiceProviderBean
        extends PaymentServiceProvider {

    /**
     * Метод рассчитывает список признаков, по которым получаются платежи.
     * <p>
     * По умолчанию список пуст
     *
     * @return список пар
     */
    default List<KeyValue<String, String>> getPaymentTypes() {
        // An empty list means the provider offers no payment types to choose from.
        return Collections.emptyList();
    }

    /**
     * Запрашивать ввод телефона при проведении платежа
     */
    default boolean isNeedPhone() {
        // Providers that need the customer's phone number, such as Qiwi, override this to return
        // true.
        return false;
    }

    /**
     * Запрашивать контактный e-mail или номер при проведении платежа
     */
    default boolean isNeedReceiptContacts() {
        // Override this to true when the provider needs receipt contacts to be collected.
        return false;
    }

    /**
     * Отдельный сервис, который  умеет работать с автоплатежами
     *
     * @return Точка доступа
     */
    ContractAutopaymentService getContractAutopaymentService();

    /**
     * Запрашивать ли e-mail для автоплатежа
     *
     * @return {@code true}, если обязательно нужно ввести e-mail
     */
    default boolean isNeedAutopaymentEmail() {
        // Override this to true when an e-mail address is required to set up an autopayment.
        return false;
    }
}
