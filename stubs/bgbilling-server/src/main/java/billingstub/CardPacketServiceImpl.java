/* Billing server stand-in: packets subscribed on TV cards (module cerbercrypt). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.CardPacket;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.service.CardPacketService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.cerbercrypt.common.service.CardPacketService", serviceName = "CardPacketService", targetNamespace = "http://service.common.cerbercrypt.modules.bgbilling.seltevo.ru/", portName = "CardPacketServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class CardPacketServiceImpl extends Endpoint implements CardPacketService {

    @Override
    public List<CardPacket> cardPacketTable(int packetId, int userCardId, Date date, boolean closed, int contractId) throws BGException {
        Cerbercrypt.card(contractId, userCardId);
        return state().find("cardPackets", r -> State.integer(r, "usercardId") == userCardId
                        && (packetId < 0 || State.integer(r, "packetId") == packetId)
                        && (date == null || Cerbercrypt.inForce(r, State.toLocalDate(date))))
                .stream().map(Cerbercrypt::cardPacket).collect(Collectors.toList());
    }

    @Override
    public List<CardPacket> cardPacketFutureList(int contractId, int userCardId, Date date) throws BGException {
        Cerbercrypt.card(contractId, userCardId);
        return state().find("cardPackets", r -> State.integer(r, "usercardId") == userCardId
                        && State.localDate(r, "dateFrom").isAfter(State.toLocalDate(date)))
                .stream().map(Cerbercrypt::cardPacket).collect(Collectors.toList());
    }
}
