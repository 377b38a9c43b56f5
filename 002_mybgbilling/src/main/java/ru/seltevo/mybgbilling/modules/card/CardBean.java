/*
 * Activates a prepaid card for the current contract from the number and PIN entered in the view,
 * then opens the balance page. activate() picks the card service from the module of the current
 * payment provider. It switches page and reloads the balance only after the activation call
 * returns normally.
 */
package ru.seltevo.mybgbilling.modules.card;

import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.card.common.service.CardService;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.contract.BalanceBean;
import ru.seltevo.mybgbilling.kernel.payment.PaymentBean;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig;

@Named
@ViewScoped
@BGInjection
public class CardBean extends AbstractBean implements Serializable {
    @Inject
    private PaymentBean paymentBean;

    @Inject
    private BalanceBean balanceBean;

    @Inject
    private MySessionBean mySessionBean;

    private String number;

    private String pin;

    public String getNumber() {
        return number;
    }

    public void setNumber(String cardNumber) {
        this.number = cardNumber;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String cardPin) {
        this.pin = cardPin;
    }

    @Override
    protected void init() { }

    /**
     * A BGException from the card service skips the navigation and the balance reload, because
     * both come after the call.
     */
    public void activate() throws BGException {
        PaymentConfig.PaymentProvider paymentProvider = paymentBean.getPaymentProvider();
        CardService cardService = mySessionBean.getPort(CardService.class, paymentProvider.getModuleId());

        cardService.cardActivateForPayment(getContractId(), number, pin);
        navigationBean.setPage("kernel/balance", 0);
        // The month is set before populate, so the balance reloads for the month that contains
        // today.
        balanceBean.setMonth(new Date());
        balanceBean.populate();
    }
}
