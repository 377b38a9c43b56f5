/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.megogo.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoContractCredentials;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoContractSubscription;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoSubscription;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoTryAndBuy;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Period;

/** Megogo: the contract's login and subscriptions, the offered subscriptions and try-and-buy offers. */
@WebService
@XmlSeeAlso({MegogoTryAndBuy.class})
public interface MegogoService {

    MegogoContractCredentials getContractCredentials(int contractId) throws BGException;

    /** The subscriptions that run in the period; -1 is any type. */
    List<MegogoContractSubscription> getContractSubscriptionListByType(int contractId, int type, Period period) throws BGException;

    /** The subscriptions that run in the period, all of them when it is null. */
    List<MegogoContractSubscription> contractSubscriptionList(int contractId, int type, Period period) throws BGException;

    MegogoSubscription getSubscriptionByServiceId(int serviceId) throws BGException;

    /** The offers by service id. */
    MapHolder<Integer, MegogoTryAndBuy> getTryAndBuyMap(boolean enabled) throws BGException;

    List<MegogoSubscription> subscriptionList(boolean enabled, int type) throws BGException;

    String getRedirectUrl(int contractId) throws BGException;

    void subscribe(int contractId, int serviceId) throws BGException;

    void unsubscribe(int contractSubscriptionId) throws BGException;

    void abortUnsubscribe(int contractSubscriptionId) throws BGException;
}
