/* Billing server stand-in: Megogo logins, offered subscriptions, try-and-buy offers and contract subscriptions. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoContractCredentials;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoContractSubscription;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoSubscription;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoTryAndBuy;
import ru.seltevo.bgbilling.modules.megogo.common.service.MegogoService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Period;

/**
 * A contract subscription (record of "megogoContractSubscriptions") runs from dateFrom to dateTo (open when
 * absent); status 1 means it is unsubscribed and ends with the month.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.megogo.common.service.MegogoService", serviceName = "MegogoService", targetNamespace = "http://service.common.megogo.modules.bgbilling.seltevo.ru/", portName = "MegogoServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class MegogoServiceImpl extends Endpoint implements MegogoService {

    @Override
    public MegogoContractCredentials getContractCredentials(int contractId) throws BGException {
        Map<String, Object> record = state().first("megogoCredentials", r -> State.integer(r, "contractId") == contractId);
        if (record == null) {
            return null;
        }
        MegogoContractCredentials credentials = new MegogoContractCredentials();
        credentials.setLogin(State.string(record, "login"));
        credentials.setStatus(State.integer(record, "status"));
        return credentials;
    }

    @Override
    public List<MegogoContractSubscription> getContractSubscriptionListByType(int contractId, int type, Period period) throws BGException {
        return contractSubscriptionList(contractId, type, period);
    }

    @Override
    public List<MegogoContractSubscription> contractSubscriptionList(int contractId, int type, Period period) throws BGException {
        LocalDate from = period != null && period.getDateFrom() != null ? State.toLocalDate(period.getDateFrom()) : null;
        LocalDate to = period != null && period.getDateTo() != null ? State.toLocalDate(period.getDateTo()) : null;
        return state().find("megogoContractSubscriptions", r -> State.integer(r, "contractId") == contractId
                && (type < 0 || type == State.integer(offer(State.integer(r, "serviceId")), "type"))
                && (from == null || State.localDate(r, "dateTo") == null || !State.localDate(r, "dateTo").isBefore(from))
                && (to == null || !State.localDate(r, "dateFrom").isAfter(to))).stream().map(r -> {
                    MegogoContractSubscription subscription = new MegogoContractSubscription();
                    subscription.setId(State.integer(r, "id"));
                    subscription.setContractId(contractId);
                    subscription.setServiceId(State.integer(r, "serviceId"));
                    subscription.setStatus(State.integer(r, "status"));
                    subscription.setDateFrom(State.date(r, "dateFrom"));
                    subscription.setDateTo(State.date(r, "dateTo"));
                    return subscription;
                }).collect(Collectors.toList());
    }

    private Map<String, Object> offer(int serviceId) {
        Map<String, Object> offer = state().first("megogoSubscriptions", r -> State.integer(r, "sid") == serviceId);
        return offer != null ? offer : Map.of();
    }

    private static MegogoSubscription subscription(Map<String, Object> record) {
        MegogoSubscription subscription = new MegogoSubscription();
        subscription.setId(State.integer(record, "id"));
        subscription.setSid(State.integer(record, "sid"));
        subscription.setType(State.integer(record, "type"));
        return subscription;
    }

    @Override
    public MegogoSubscription getSubscriptionByServiceId(int serviceId) throws BGException {
        Map<String, Object> record = state().first("megogoSubscriptions", r -> State.integer(r, "sid") == serviceId);
        if (record == null) {
            throw new BGException("Подписка не найдена");
        }
        return subscription(record);
    }

    @Override
    public MapHolder<Integer, MegogoTryAndBuy> getTryAndBuyMap(boolean enabled) throws BGException {
        Map<Integer, MegogoTryAndBuy> result = new HashMap<>();
        for (Map<String, Object> record : state().find("megogoTryAndBuy", r -> true)) {
            MegogoTryAndBuy offer = new MegogoTryAndBuy();
            offer.setSid(State.integer(record, "sid"));
            offer.setType(State.integer(record, "type"));
            offer.setTitle(State.string(record, "title"));
            result.put(offer.getSid(), offer);
        }
        return new MapHolder<>(result);
    }

    @Override
    public List<MegogoSubscription> subscriptionList(boolean enabled, int type) throws BGException {
        return state().find("megogoSubscriptions", r -> type < 0 || State.integer(r, "type") == type).stream()
                .map(MegogoServiceImpl::subscription).collect(Collectors.toList());
    }

    /** The service's sign-in address for the contract's login. */
    @Override
    public String getRedirectUrl(int contractId) throws BGException {
        MegogoContractCredentials credentials = getContractCredentials(contractId);
        if (credentials == null) {
            throw new BGException("Логин Megogo не создан");
        }
        return State.get().<String>setting("megogoRedirectUrl") + credentials.getLogin();
    }

    /** A first subscription also creates the contract's login. */
    @Override
    public void subscribe(int contractId, int serviceId) throws BGException {
        getSubscriptionByServiceId(serviceId);
        synchronized (state()) {
            if (getContractCredentials(contractId) == null) {
                Map<String, Object> credentials = new HashMap<>();
                credentials.put("contractId", contractId);
                credentials.put("login", "megogo" + State.string(state().byId("contracts", contractId), "title"));
                credentials.put("status", 0);
                state().add("megogoCredentials", credentials);
            }
            Map<String, Object> record = new HashMap<>();
            record.put("id", state().nextId("megogoContractSubscriptions"));
            record.put("contractId", contractId);
            record.put("serviceId", serviceId);
            record.put("status", 0);
            record.put("dateFrom", LocalDate.now().toString());
            state().add("megogoContractSubscriptions", record);
        }
    }

    @Override
    public void unsubscribe(int contractSubscriptionId) throws BGException {
        Map<String, Object> record = contractSubscription(contractSubscriptionId);
        record.put("status", 1);
        record.put("dateTo", LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()).toString());
    }

    @Override
    public void abortUnsubscribe(int contractSubscriptionId) throws BGException {
        Map<String, Object> record = contractSubscription(contractSubscriptionId);
        if (State.integer(record, "status") != 1) {
            throw new BGException("Подписка не отключается");
        }
        record.put("status", 0);
        record.remove("dateTo");
    }

    private Map<String, Object> contractSubscription(int id) throws BGException {
        Map<String, Object> record = state().byId("megogoContractSubscriptions", id);
        if (record == null) {
            throw new BGException("Подписка не найдена");
        }
        return record;
    }
}
