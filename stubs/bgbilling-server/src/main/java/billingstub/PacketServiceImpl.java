/* Billing server stand-in: TV packets and the ones a card may be subscribed to (module cerbercrypt). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.Packet;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.service.PacketService;
import ru.seltevo.common.model.MapHolder;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.cerbercrypt.common.service.PacketService", serviceName = "PacketService", targetNamespace = "http://service.common.cerbercrypt.modules.bgbilling.seltevo.ru/", portName = "PacketServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class PacketServiceImpl extends Endpoint implements PacketService {

    private static Packet packet(Map<String, Object> r) {
        Packet packet = new Packet();
        packet.setId(State.integer(r, "id"));
        packet.setTitle(State.string(r, "title"));
        packet.setPrice(State.decimal(r, "price"));
        return packet;
    }

    @Override
    public List<Packet> packetList(boolean closed) throws BGException {
        return state().find("tvPackets", r -> true).stream().map(PacketServiceImpl::packet).collect(Collectors.toList());
    }

    /** The packets the card has no current or future subscription to; a start from tomorrow, an end from today, a week each. */
    @Override
    public void packetOfferingList(int contractId, int userCardId, boolean all, Holder<List<Packet>> packetList,
            Holder<MapHolder<String, Object>> params) throws BGException {
        Cerbercrypt.card(contractId, userCardId);
        LocalDate today = LocalDate.now();
        Set<Integer> taken = state().find("cardPackets", r -> State.integer(r, "usercardId") == userCardId
                && (State.localDate(r, "dateTo") == null || !State.localDate(r, "dateTo").isBefore(today)))
                .stream().map(r -> State.integer(r, "packetId")).collect(Collectors.toSet());
        packetList.value = state().find("tvPackets", r -> !taken.contains(State.integer(r, "id"))).stream()
                .map(PacketServiceImpl::packet).collect(Collectors.toList());
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("date_list_open", Stream.iterate(today.plusDays(1), d -> d.plusDays(1)).limit(7).map(State::toDate).collect(Collectors.<Date>toList()));
        map.put("date_list_close", Stream.iterate(today, d -> d.plusDays(1)).limit(7).map(State::toDate).collect(Collectors.<Date>toList()));
        params.value = new MapHolder<>(map);
    }
}
