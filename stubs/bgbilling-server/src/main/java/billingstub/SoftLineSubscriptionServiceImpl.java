/* Billing server stand-in: Softline subscriptions of contracts. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.softline.common.bean.SoftLineSubscription;
import ru.seltevo.bgbilling.modules.softline.common.bean.SubscriptionStatus;
import ru.seltevo.bgbilling.modules.softline.common.bean.SubscriptionSuspendReason;
import ru.seltevo.bgbilling.modules.softline.common.service.SoftLineSubscriptionService;
import ru.seltevo.common.model.SearchResult;

/** A subscription is a record of "softlineSubscriptions"; its status is a SubscriptionStatus code. */
@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.softline.common.service.SoftLineSubscriptionService", serviceName = "SoftLineSubscriptionService", targetNamespace = "http://service.common.softline.modules.bgbilling.seltevo.ru/", portName = "SoftLineSubscriptionServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class SoftLineSubscriptionServiceImpl extends Endpoint implements SoftLineSubscriptionService {

    /** The subscriptions whose period meets dateFrom..dateTo and that match the other arguments. */
    @Override
    public SearchResult<SoftLineSubscription> searchSubscriptions(Date dateFrom, Date dateTo, int contractId, int subscriptionId, SubscriptionStatus status, int productId) throws BGException {
        return new SearchResult<>(state().find("softlineSubscriptions", r -> (contractId < 0 || State.integer(r, "contractId") == contractId)
                && (subscriptionId < 0 || State.integer(r, "id") == subscriptionId)
                && (status == null || State.integer(r, "status") == status.getCode())
                && (productId < 0 || State.integer(r, "productId") == productId)
                && (dateFrom == null || State.date(r, "endDate") == null || !State.date(r, "endDate").before(dateFrom))
                && (dateTo == null || !State.date(r, "startDate").after(dateTo))).stream().map(r -> {
                    SoftLineSubscription subscription = new SoftLineSubscription();
                    subscription.setId(State.integer(r, "id"));
                    subscription.setContractId(State.integer(r, "contractId"));
                    subscription.setProductId(State.integer(r, "productId"));
                    subscription.setStartDate(State.date(r, "startDate"));
                    subscription.setEndDate(State.date(r, "endDate"));
                    subscription.setEmail(State.string(r, "email"));
                    subscription.setStatus(State.integer(r, "status"));
                    String reason = State.string(r, "suspendReason");
                    subscription.setSuspendReason(reason != null ? SubscriptionSuspendReason.valueOf(reason) : null);
                    return subscription;
                }).collect(Collectors.toList()), null);
    }

    /** A new active subscription of the contract to the product. */
    @Override
    public void activateSubscription(SoftLineSubscription subscription) throws BGException {
        if (state().byId("softlineProducts", subscription.getProductId()) == null) {
            throw new BGException("Продукт не найден");
        }
        synchronized (state()) {
            Map<String, Object> record = new HashMap<>();
            record.put("id", state().nextId("softlineSubscriptions"));
            record.put("contractId", subscription.getContractId());
            record.put("productId", subscription.getProductId());
            record.put("status", SubscriptionStatus.ACTIVE.getCode());
            record.put("startDate", day(subscription.getStartDate()));
            record.put("endDate", day(subscription.getEndDate()));
            record.put("email", subscription.getEmail());
            state().add("softlineSubscriptions", record);
        }
    }

    private static String day(Date date) {
        return date != null ? State.toLocalDate(date).toString() : null;
    }

    /** Records the mail with the product's download data. */
    @Override
    public void sendDownloadDataOnUserEmail(SoftLineSubscription subscription, String email) throws BGException {
        Map<String, Object> product = state().byId("softlineProducts", subscription.getProductId());
        state().add("mails", Map.of("to", email, "contractId", subscription.getContractId(), "download", State.string(product, "download")));
    }

    /** Changes the status, reason and end of the subscription. */
    @Override
    public void updateSubscription(SoftLineSubscription subscription) throws BGException {
        Map<String, Object> record = state().byId("softlineSubscriptions", subscription.getId());
        if (record == null || State.integer(record, "contractId") != subscription.getContractId()) {
            throw new BGException("Подписка не найдена");
        }
        record.put("status", subscription.getStatus());
        record.put("suspendReason", subscription.getSuspendReason() != null ? subscription.getSuspendReason().name() : null);
        record.put("endDate", day(subscription.getEndDate()));
        record.put("lastModifyDate", LocalDate.now().toString());
    }
}
