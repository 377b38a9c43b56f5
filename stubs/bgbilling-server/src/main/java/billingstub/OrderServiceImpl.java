/* Billing server stand-in: orders of licensed product components. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.license.common.bean.Component;
import ru.seltevo.bgbilling.modules.license.common.bean.Order;
import ru.seltevo.bgbilling.modules.license.common.bean.OrderBillData;
import ru.seltevo.bgbilling.modules.license.common.bean.OrderType;
import ru.seltevo.bgbilling.modules.license.common.service.OrderService;

/** Orders are records of "licenseOrders" (type 0 test, 1 permanent; status 0 new, 1 confirmed, 2 rejected). */
@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.license.common.service.OrderService", serviceName = "OrderService", targetNamespace = "http://service.common.license.modules.bgbilling.seltevo.ru/", portName = "OrderServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class OrderServiceImpl extends Endpoint implements OrderService {

    static Component component(Map<String, Object> record) {
        Component component = new Component();
        component.setId(State.integer(record, "id"));
        component.setTitle(State.string(record, "title"));
        component.setUnlimited(State.integer(record, "unlimited"));
        return component;
    }

    private Order order(Map<String, Object> record) {
        Order order = new Order();
        order.setId(State.integer(record, "id"));
        order.setCopyId(State.integer(record, "copyId"));
        order.setComponentId(State.integer(record, "componentId"));
        order.setComponentTitle(State.string(state().byId("licenseComponents", order.getComponentId()), "title"));
        order.setCount(State.integer(record, "count"));
        order.setType(OrderType.getOrderTypeByCode(State.integer(record, "type")));
        order.setStatus(State.integer(record, "status"));
        order.setUserId(State.integer(record, "userId"));
        order.setTerm(State.integer(record, "term"));
        order.setDate(State.date(record, "date"));
        return order;
    }

    @Override
    public List<Component> getComponentItems(int copyId, boolean hidden, boolean available) throws BGException {
        return state().find("licenseComponents", r -> State.integer(r, "copyId") == copyId).stream()
                .map(OrderServiceImpl::component).collect(Collectors.toList());
    }

    @Override
    public List<Order> getOrdersList(int copyId, int type, int status, int componentId) throws BGException {
        return state().find("licenseOrders", r -> State.integer(r, "copyId") == copyId
                && (type < 0 || State.integer(r, "type") == type)
                && (status < 0 || State.integer(r, "status") == status)
                && (componentId < 0 || State.integer(r, "componentId") == componentId)).stream()
                .map(this::order).collect(Collectors.toList());
    }

    @Override
    public void orderCreate(int contractId, Order order, boolean notify) throws BGException {
        Map<String, Object> component = state().byId("licenseComponents", order.getComponentId());
        if (!LicenseServiceImpl.ownCopy(contractId, order.getCopyId()) || component == null || State.integer(component, "copyId") != order.getCopyId()) {
            throw new BGException("Компонент не найден");
        }
        add(order.getCopyId(), order.getComponentId(), order.getCount(), order.getType().getCode(), order.getTerm());
    }

    private void add(int copyId, int componentId, int count, int type, int term) {
        synchronized (state()) {
            Map<String, Object> record = new HashMap<>();
            record.put("id", state().nextId("licenseOrders"));
            record.put("copyId", copyId);
            record.put("componentId", componentId);
            record.put("count", count);
            record.put("type", type);
            record.put("status", 0);
            record.put("term", term);
            record.put("date", LocalDate.now().toString());
            record.put("licenseId", 0);
            state().add("licenseOrders", record);
        }
    }

    private List<Map<String, Object>> orders(int contractId, int copyId, Set<Integer> orderIds) throws BGException {
        List<Map<String, Object>> orders = state().find("licenseOrders", r -> State.integer(r, "copyId") == copyId && orderIds.contains(State.integer(r, "id")));
        if (!LicenseServiceImpl.ownCopy(contractId, copyId) || orders.size() != orderIds.size()) {
            throw new BGException("Заказ не найден");
        }
        return orders;
    }

    /** New orders of the same components and counts, for the term. */
    @Override
    public void ordersCopy(int contractId, int copyId, Set<Integer> orderIds, int term) throws BGException {
        for (Map<String, Object> order : orders(contractId, copyId, orderIds)) {
            add(copyId, State.integer(order, "componentId"), State.integer(order, "count"), State.integer(order, "type"), term);
        }
    }

    @Override
    public void ordersDelete(int contractId, int copyId, Set<Integer> orderIds) throws BGException {
        orders(contractId, copyId, orderIds);
        synchronized (state()) {
            state().list("licenseOrders").removeIf(r -> State.integer(r, "copyId") == copyId && orderIds.contains(State.integer(r, "id")));
        }
    }

    /**
     * Per component of the chosen orders: what is confirmed already, what the chosen orders add and the sum,
     * counted at the component's price.
     */
    @Override
    public List<OrderBillData> ordersBillDataList(int contractId, int copyId, Set<Integer> orderIds) throws BGException {
        Map<Integer, OrderBillData> result = new LinkedHashMap<>();
        for (Map<String, Object> order : orders(contractId, copyId, orderIds)) {
            int componentId = State.integer(order, "componentId");
            Map<String, Object> component = state().byId("licenseComponents", componentId);
            BigDecimal price = State.decimal(component, "price");
            OrderBillData data = result.computeIfAbsent(componentId, id -> {
                int confirmed = state().find("licenseOrders", r -> State.integer(r, "copyId") == copyId && State.integer(r, "componentId") == id
                        && State.integer(r, "status") == 1 && !orderIds.contains(State.integer(r, "id"))).stream().mapToInt(r -> State.integer(r, "count")).sum();
                OrderBillData row = new OrderBillData();
                row.setComponentTitle(State.string(component, "title"));
                row.setConfirmedCount(confirmed);
                row.setConfirmedCost(price.multiply(BigDecimal.valueOf(confirmed)));
                row.setCostDelta(BigDecimal.ZERO);
                return row;
            });
            data.setCountDelta(data.getCountDelta() + State.integer(order, "count"));
            data.setCostDelta(price.multiply(BigDecimal.valueOf(data.getCountDelta())));
            data.setTotalCount(data.getConfirmedCount() + data.getCountDelta());
            data.setTotalCost(data.getConfirmedCost().add(data.getCostDelta()));
        }
        return new ArrayList<>(result.values());
    }
}
