/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.cerbercrypt.common.service;

import jakarta.jws.WebService;
import java.math.BigDecimal;
import java.util.Date;
import ru.seltevo.bgbilling.common.BGException;

/** Subscribing cards to packets and ending subscriptions. */
@WebService
public interface SubscriptionService {

    /** What the card's subscriptions in force on the date cost a day. */
    BigDecimal subscriptionCost(int contractId, int userCardId, Date date) throws BGException;

    /** Subscribes the card to the packet from the date; the answer is a message for the customer. */
    String subscriptionOpen(int contractId, int userCardId, int packetId, Date dateFrom, String comment) throws BGException;

    /** Deletes a subscription that has not started yet. */
    void subscriptionDelete(int contractId, int userCardId, int cardPacketId) throws BGException;

    /** Ends the card's subscription to the packet on the date. */
    void subscriptionClose(int contractId, int userCardId, int packetId, Date dateTo, String comment) throws BGException;
}
