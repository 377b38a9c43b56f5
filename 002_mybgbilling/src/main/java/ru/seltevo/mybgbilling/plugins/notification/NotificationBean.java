/*
 * Keeps, for one user session, the current contract's notifications and how many are unread, read
 * through an injected ContractNotificationService. populate builds two suppliers: one over the
 * service's list for getContractId(), and an unread count worked out from that list. The list
 * getter builds them on first use, while markRead and deleteContractNotification send their change
 * to the service first and then rebuild them.
 */
package ru.seltevo.mybgbilling.plugins.notification;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.util.List;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.notification.common.bean.ContractNotification;
import ru.seltevo.bgbilling.plugins.notification.common.service.ContractNotificationService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class NotificationBean extends AbstractBean {

    private static final long serialVersionUID = -893744590855227814L;
    private static final Logger logger = LogManager.getLogger();

    @BGInject(module = false)
    private ContractNotificationService contractNotificationService;

    private Supplier<List<ContractNotification>> contractNotificationList;

    /**
     * Before any populate call this default makes getUnreadCount return 0 without touching the
     * list.
     */
    private Supplier<Integer> unreadCount = () -> 0;

    @Override
    protected void init() throws BGException {
        super.init();
    }

    public void populate() throws BGException {
        contractNotificationList = Async.of(() -> Utils.maskNull(contractNotificationService.contractNotificationList(getContractId())));
        // Counts entries whose isRead is false; with three notifications of which one is read, the
        // count is 2.
        unreadCount = Lazy.of(() -> contractNotificationList.get().stream().filter(a -> !a.isRead()).toArray().length);
    }

    public List<ContractNotification> getContractNotificationList() throws BGException {
        // The first request builds the suppliers on demand; later calls reuse them until a change
        // rebuilds them.
        if (contractNotificationList == null) {
            populate();
        }
        return contractNotificationList.get();
    }

    /**
     * The service is updated before the cached list is checked, so any rebuild reflects the new
     * state.
     */
    public void markRead(int id) throws BGException {
        contractNotificationService.contractNotificationMarkRead(getContractId(), id);
        // reload only when the cached copy does not already show the notification as read
        for (ContractNotification n : contractNotificationList.get()) {
            if (n.getId() == id && n.isRead())
                return;
        }

        populate();
    }

    public void deleteContractNotification(int id) throws BGException {
        contractNotificationService.contractNotificationDelete(getContractId(), id);
        // After a delete the suppliers are rebuilt every time, unlike markRead.
        populate();
    }

    public int getUnreadCount() throws BGException {
        try {
            return unreadCount.get();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return 0;
        }
    }
}
