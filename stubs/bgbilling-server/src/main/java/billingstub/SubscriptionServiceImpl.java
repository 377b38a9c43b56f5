/* Billing server stand-in: subscribing TV cards to packets and ending subscriptions (module cerbercrypt). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.service.SubscriptionService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.cerbercrypt.common.service.SubscriptionService", serviceName = "SubscriptionService", targetNamespace = "http://service.common.cerbercrypt.modules.bgbilling.seltevo.ru/", portName = "SubscriptionServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class SubscriptionServiceImpl extends Endpoint implements SubscriptionService {

    @Override
    public BigDecimal subscriptionCost(int contractId, int userCardId, Date date) throws BGException {
        Cerbercrypt.card(contractId, userCardId);
        return state().find("cardPackets", r -> State.integer(r, "usercardId") == userCardId && Cerbercrypt.inForce(r, State.toLocalDate(date)))
                .stream().map(Cerbercrypt::price).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public String subscriptionOpen(int contractId, int userCardId, int packetId, Date dateFrom, String comment) throws BGException {
        Cerbercrypt.card(contractId, userCardId);
        Map<String, Object> packet = state().byId("tvPackets", packetId);
        LocalDate from = State.toLocalDate(dateFrom);
        if (packet == null) {
            throw new BGException("Packet not found");
        }
        if (!from.isAfter(LocalDate.now())) {
            throw new BGException("A subscription starts tomorrow at the earliest");
        }
        synchronized (state()) {
            Map<String, Object> subscription = new HashMap<>();
            subscription.put("id", state().nextId("cardPackets"));
            subscription.put("usercardId", userCardId);
            subscription.put("packetId", packetId);
            subscription.put("dateFrom", from.toString());
            state().add("cardPackets", subscription);
        }
        return "Пакет «" + State.string(packet, "title") + "» подключён с " + from.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    @Override
    public void subscriptionDelete(int contractId, int userCardId, int cardPacketId) throws BGException {
        Cerbercrypt.card(contractId, userCardId);
        Map<String, Object> subscription = state().first("cardPackets", r -> State.integer(r, "id") == cardPacketId && State.integer(r, "usercardId") == userCardId);
        if (subscription == null || !State.localDate(subscription, "dateFrom").isAfter(LocalDate.now())) {
            throw new BGException("Only a subscription that has not started can be deleted");
        }
        synchronized (state()) {
            state().list("cardPackets").remove(subscription);
        }
    }

    @Override
    public void subscriptionClose(int contractId, int userCardId, int packetId, Date dateTo, String comment) throws BGException {
        Cerbercrypt.card(contractId, userCardId);
        LocalDate to = State.toLocalDate(dateTo);
        Map<String, Object> subscription = state().first("cardPackets", r -> State.integer(r, "usercardId") == userCardId
                && State.integer(r, "packetId") == packetId && Cerbercrypt.inForce(r, LocalDate.now()));
        if (subscription == null || to.isBefore(LocalDate.now())) {
            throw new BGException("No subscription in force to end on that day");
        }
        subscription.put("dateTo", to.toString());
    }
}
