/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.softline.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import java.util.Date;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.softline.common.bean.SoftLineSubscription;
import ru.seltevo.bgbilling.modules.softline.common.bean.SubscriptionStatus;
import ru.seltevo.common.model.SearchResult;

/** Subscriptions of contracts to products. */
@WebService
@XmlSeeAlso({SoftLineSubscription.class})
public interface SoftLineSubscriptionService {

    /** The subscriptions that match; null dates, a null status and ids of -1 match any. */
    SearchResult<SoftLineSubscription> searchSubscriptions(Date dateFrom, Date dateTo, int contractId, int subscriptionId, SubscriptionStatus status, int productId) throws BGException;

    void activateSubscription(SoftLineSubscription subscription) throws BGException;

    /** Sends the product's download data to the address. */
    void sendDownloadDataOnUserEmail(SoftLineSubscription subscription, String email) throws BGException;

    void updateSubscription(SoftLineSubscription subscription) throws BGException;
}
