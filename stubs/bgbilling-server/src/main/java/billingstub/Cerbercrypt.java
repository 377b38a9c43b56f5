/* Billing server stand-in: what the TV card services (module cerbercrypt) share. */
package billingstub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.CardPacket;

/** Subscriptions ("cardPackets": usercardId, packetId, dateFrom, dateTo) of the cards of contracts ("userCards"). */
final class Cerbercrypt {

    private Cerbercrypt() {
    }

    /** The contract's card, or a refusal. */
    static Map<String, Object> card(int contractId, int userCardId) throws BGException {
        Map<String, Object> card = State.get().byId("userCards", userCardId);
        if (card == null || State.integer(card, "contractId") != contractId) {
            throw new BGException("Card not found");
        }
        return card;
    }

    static boolean inForce(Map<String, Object> subscription, LocalDate day) {
        LocalDate to = State.localDate(subscription, "dateTo");
        return !State.localDate(subscription, "dateFrom").isAfter(day) && (to == null || !to.isBefore(day));
    }

    static BigDecimal price(Map<String, Object> subscription) {
        Map<String, Object> packet = State.get().byId("tvPackets", State.integer(subscription, "packetId"));
        return packet != null ? State.decimal(packet, "price") : BigDecimal.ZERO;
    }

    static CardPacket cardPacket(Map<String, Object> r) {
        CardPacket cardPacket = new CardPacket();
        cardPacket.setId(State.integer(r, "id"));
        cardPacket.setUsercardId(State.integer(r, "usercardId"));
        cardPacket.setPacketId(State.integer(r, "packetId"));
        cardPacket.setDateFrom(State.date(r, "dateFrom"));
        cardPacket.setDateTo(State.date(r, "dateTo"));
        return cardPacket;
    }
}
