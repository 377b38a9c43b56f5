/* Billing server stand-in: prepaid cards ("cards" of data.groovy). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.time.LocalDate;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.modules.card.common.service.CardService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.card.common.service.CardService", serviceName = "CardService", targetNamespace = "http://service.common.card.modules.bgbilling.seltevo.ru/", portName = "CardServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class CardServiceImpl extends Endpoint implements CardService {

    /** Payment type of the payments made with prepaid cards. */
    static final int CARD_PAYMENT_TYPE = 3;

    /** Adds the card's sum to the contract's payments and uses the card up; a wrong number or PIN is refused. */
    @Override
    public void cardActivateForPayment(int contractId, String number, String pin) throws BGException {
        Map<String, Object> card = state().first("cards", r -> String.valueOf(r.get("number")).equals(number) && String.valueOf(r.get("pin")).equals(pin));
        if (card == null) {
            throw new BGMessageException("Wrong card number or PIN", "card.wrong");
        }
        synchronized (card) {
            if (State.flag(card, "used")) {
                throw new BGMessageException("The card is used", "card.used");
            }
            card.put("used", true);
        }
        Money.add("payments", contractId, LocalDate.now(), State.decimal(card, "sum"), CARD_PAYMENT_TYPE, "Карта " + number);
    }
}
