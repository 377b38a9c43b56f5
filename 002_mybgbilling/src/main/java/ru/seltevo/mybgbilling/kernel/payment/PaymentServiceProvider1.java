/*
 * Hook for starting a payment transaction for a provider and payment item; implementations that do
 * not override it return null.
 */
package ru.seltevo.mybgbilling.kernel.payment;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig.PaymentItem;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig.PaymentProvider;

public interface PaymentServiceProvider1
{
    default String beginTransaction(PaymentConfig config, PaymentProvider provider, PaymentItem paymentItem) throws BGException
    {
        return null;
    }
}
