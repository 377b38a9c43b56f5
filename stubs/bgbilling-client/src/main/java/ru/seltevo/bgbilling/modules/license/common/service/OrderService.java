/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.license.common.service;

import jakarta.jws.WebService;
import java.util.List;
import java.util.Set;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.license.common.bean.Component;
import ru.seltevo.bgbilling.modules.license.common.bean.Order;
import ru.seltevo.bgbilling.modules.license.common.bean.OrderBillData;

/** Orders of licensed product components. */
@WebService
public interface OrderService {

    List<Component> getComponentItems(int copyId, boolean hidden, boolean available) throws BGException;

    /** -1 in a filter means any. */
    List<Order> getOrdersList(int copyId, int type, int status, int componentId) throws BGException;

    void orderCreate(int contractId, Order order, boolean notify) throws BGException;

    /** New orders like the given ones, for a term in days. */
    void ordersCopy(int contractId, int copyId, Set<Integer> orderIds, int term) throws BGException;

    void ordersDelete(int contractId, int copyId, Set<Integer> orderIds) throws BGException;

    List<OrderBillData> ordersBillDataList(int contractId, int copyId, Set<Integer> orderIds) throws BGException;
}
