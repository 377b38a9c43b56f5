/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.notification.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.notification.common.bean.ContractNotification;

/** Notifications sent to a contract. */
@WebService
public interface ContractNotificationService {

    List<ContractNotification> contractNotificationList(int contractId) throws BGException;

    void contractNotificationMarkRead(int contractId, int id) throws BGException;

    void contractNotificationDelete(int contractId, int id) throws BGException;
}
