/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.cerbercrypt.common.service;

import jakarta.jws.WebService;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.CardPacket;

/** Packets subscribed on cards. */
@WebService
public interface CardPacketService {

    /** The card's subscriptions (of the packet; -1: any) in force on the date, or all of them when the date is null. */
    List<CardPacket> cardPacketTable(int packetId, int userCardId, Date date, boolean closed, int contractId) throws BGException;

    /** The card's subscriptions that start after the date. */
    List<CardPacket> cardPacketFutureList(int contractId, int userCardId, Date date) throws BGException;
}
