/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.cerbercrypt.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.Packet;
import ru.seltevo.common.model.MapHolder;

/** TV packets, and the ones a card may be subscribed to. */
@WebService
public interface PacketService {

    List<Packet> packetList(boolean closed) throws BGException;

    /**
     * The packets the card may be subscribed to, and in params the days a subscription may start
     * ("date_list_open") and end ("date_list_close"), each a list of dates.
     */
    void packetOfferingList(int contractId, int userCardId, boolean all,
            @WebParam(name = "packetList", mode = WebParam.Mode.OUT) Holder<List<Packet>> packetList,
            @WebParam(name = "params", mode = WebParam.Mode.OUT) Holder<MapHolder<String, Object>> params) throws BGException;
}
