/* Billing server stand-in: licensed products (copies) of contracts, their confirmed orders and licences. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.license.common.bean.Component;
import ru.seltevo.bgbilling.modules.license.common.bean.ConfirmedOrder;
import ru.seltevo.bgbilling.modules.license.common.bean.Copy;
import ru.seltevo.bgbilling.modules.license.common.bean.License;
import ru.seltevo.bgbilling.modules.license.common.service.LicenseService;
import ru.seltevo.common.Utils;

/**
 * Orders (records of "licenseOrders") have a status (0 new, 1 confirmed, 2 rejected) and the id of the licence
 * that holds them (0 while none does). A licence is made of confirmed orders.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.license.common.service.LicenseService", serviceName = "LicenseService", targetNamespace = "http://service.common.license.modules.bgbilling.seltevo.ru/", portName = "LicenseServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class LicenseServiceImpl extends Endpoint implements LicenseService {

    @Override
    public List<Copy> copyList(int contractId) throws BGException {
        return state().find("licenseCopies", r -> State.integer(r, "contractId") == contractId).stream().map(r -> {
            Copy copy = new Copy();
            copy.setId(State.integer(r, "id"));
            copy.setTitle(State.string(r, "title"));
            return copy;
        }).collect(Collectors.toList());
    }

    /** One row per component and licence: the confirmed orders of a component that one licence (or none) holds. */
    @Override
    public List<ConfirmedOrder> confirmedOrderList(int contractId, int copyId, int filter) throws BGException {
        Map<String, ConfirmedOrder> rows = new LinkedHashMap<>();
        for (Map<String, Object> order : confirmedOrders(contractId, copyId)) {
            int licenseId = State.integer(order, "licenseId");
            if (filter == 0 && licenseId > 0 || filter == 1 && licenseId == 0) {
                continue;
            }
            int componentId = State.integer(order, "componentId");
            ConfirmedOrder row = rows.computeIfAbsent(componentId + "/" + licenseId, k -> {
                ConfirmedOrder result = new ConfirmedOrder();
                result.setComponentId(componentId);
                result.setComponentTitle(State.string(state().byId("licenseComponents", componentId), "title"));
                return result;
            });
            String id = String.valueOf(State.integer(order, "id"));
            row.setIds(row.getIds() == null ? id : row.getIds() + "," + id);
            row.setCount(row.getCount() + State.integer(order, "count"));
        }
        return new ArrayList<>(rows.values());
    }

    private List<Map<String, Object>> confirmedOrders(int contractId, int copyId) {
        if (!ownCopy(contractId, copyId)) {
            return List.of();
        }
        return state().find("licenseOrders", r -> State.integer(r, "copyId") == copyId && State.integer(r, "status") == 1);
    }

    static boolean ownCopy(int contractId, int copyId) {
        Map<String, Object> copy = State.get().byId("licenseCopies", copyId);
        return copy != null && State.integer(copy, "contractId") == contractId;
    }

    /** The newest licence first. */
    @Override
    public List<License> licenseList(int contractId, int copyId) throws BGException {
        return state().find("licenses", r -> State.integer(r, "contractId") == contractId && State.integer(r, "copyId") == copyId).stream()
                .sorted(Comparator.comparing((Map<String, Object> r) -> State.integer(r, "id")).reversed()).map(r -> {
                    License license = new License();
                    license.setId(State.integer(r, "id"));
                    license.setDate(State.date(r, "date"));
                    license.setData(data(r));
                    return license;
                }).collect(Collectors.toList());
    }

    /** The licence file: the copy's key, the contract and each component with its count. */
    private String data(Map<String, Object> license) {
        Map<String, Object> copy = state().byId("licenseCopies", State.integer(license, "copyId"));
        StringBuilder result = new StringBuilder();
        result.append("lic.id=").append(State.integer(license, "id")).append('\n');
        result.append("lic.key=").append(State.string(copy, "key")).append('\n');
        result.append("lic.contract=").append(State.string(state().byId("contracts", State.integer(license, "contractId")), "title")).append('\n');
        for (Component component : components(license)) {
            result.append("lic.component.").append(component.getId()).append('=').append(component.getTitle())
                    .append(':').append(component.getCount()).append('\n');
        }
        return result.toString();
    }

    private List<Component> components(Map<String, Object> license) {
        Map<Integer, Component> result = new LinkedHashMap<>();
        for (int orderId : State.integers(license, "orderIds")) {
            Map<String, Object> order = state().byId("licenseOrders", orderId);
            if (order == null) {
                continue;
            }
            int componentId = State.integer(order, "componentId");
            Component component = result.computeIfAbsent(componentId, id -> OrderServiceImpl.component(state().byId("licenseComponents", id)));
            component.setCount(component.getCount() + State.integer(order, "count"));
        }
        return new ArrayList<>(result.values());
    }

    @Override
    public List<Component> licenseComponentList(int contractId, int licenseId) throws BGException {
        Map<String, Object> license = state().byId("licenses", licenseId);
        if (license == null || State.integer(license, "contractId") != contractId) {
            throw new BGException("Лицензия не найдена");
        }
        return components(license);
    }

    /** A licence of the chosen confirmed orders; each must be confirmed for this copy. */
    @Override
    public void licenseCreate(int contractId, int copyId, Set<String> orderIds, boolean notify) throws BGException {
        Set<Integer> ids = orderIds.stream().flatMap(s -> Utils.toIntegerSet(s).stream()).collect(Collectors.toSet());
        Set<Integer> confirmed = confirmedOrders(contractId, copyId).stream().map(r -> State.integer(r, "id")).collect(Collectors.toSet());
        if (ids.isEmpty() || !confirmed.containsAll(ids)) {
            throw new BGException("Заказы не подтверждены");
        }
        synchronized (state()) {
            int id = state().nextId("licenses");
            Map<String, Object> license = new HashMap<>();
            license.put("id", id);
            license.put("contractId", contractId);
            license.put("copyId", copyId);
            license.put("date", LocalDate.now().toString());
            license.put("orderIds", new ArrayList<>(ids));
            state().add("licenses", license);
            for (int orderId : ids) {
                state().byId("licenseOrders", orderId).put("licenseId", id);
            }
        }
    }
}
