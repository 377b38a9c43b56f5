/* Billing server stand-in: notifications sent to contracts. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.notification.common.bean.ContractNotification;
import ru.seltevo.bgbilling.plugins.notification.common.service.ContractNotificationService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.plugins.notification.common.service.ContractNotificationService", serviceName = "ContractNotificationService", targetNamespace = "http://service.common.notification.plugins.bgbilling.seltevo.ru/", portName = "ContractNotificationServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractNotificationServiceImpl extends Endpoint implements ContractNotificationService {

    /** The contract's notifications, newest first. */
    @Override
    public List<ContractNotification> contractNotificationList(int contractId) throws BGException {
        return state().find("notifications", r -> State.integer(r, "contractId") == contractId).stream().map(r -> {
            ContractNotification notification = new ContractNotification();
            notification.setId(State.integer(r, "id"));
            notification.setDate(State.date(r, "date"));
            notification.setTitle(State.string(r, "title"));
            notification.setText(State.string(r, "text"));
            notification.setRead(State.flag(r, "read"));
            return notification;
        }).sorted(Comparator.comparing(ContractNotification::getDate).thenComparing(ContractNotification::getId).reversed()).collect(Collectors.toList());
    }

    @Override
    public void contractNotificationMarkRead(int contractId, int id) throws BGException {
        state().find("notifications", r -> State.integer(r, "contractId") == contractId && State.integer(r, "id") == id).forEach(r -> r.put("read", true));
    }

    @Override
    public void contractNotificationDelete(int contractId, int id) throws BGException {
        state().remove("notifications", r -> State.integer(r, "contractId") == contractId && State.integer(r, "id") == id);
    }
}
