/*
 * Tests the checks LicenseOrderBean makes before it reaches OrderService. The service proxy throws
 * AssertionError on any call, so each case here must be refused first. The order list is preset to
 * orders 5 and 7. A new Faces context collects the message details in the order they are added.
 */
package ru.seltevo.mybgbilling.modules.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.modules.license.common.bean.Order;
import ru.seltevo.bgbilling.modules.license.common.service.OrderService;
import ru.seltevo.common.function.Async;

/** Copy, delete and bill data act only on chosen orders of the list shown; a bill request needs a valid address. */
class LicenseOrderBeanTest {

    private final Faces faces = new Faces();
    private final LicenseOrderBean bean = new LicenseOrderBean();

    @BeforeEach
    void init() throws Exception {
        Faces.set(bean, "orderService", Faces.port(OrderService.class, (proxy, method, args) -> {
            // A call that gets this far fails the test and names the method.
            throw new AssertionError("no call expected: " + method.getName());
        }));
        // Orders 5 and 7 are the listed orders that each choice is checked against.
        Faces.set(bean, "orderList", Async.of(() -> List.of(order(5), order(7))));
    }

    private static Order order(int id) {
        Order order = new Order();
        order.setId(id);
        return order;
    }

    private void choose(Map<Integer, Boolean> chosen) {
        bean.setSelectedOrderMap(new HashMap<>(chosen));
    }

    @Test
    void copyNeedsATermAndChosenListedOrders() throws Exception {
        choose(Map.of(7, true));
        // A term of 0 is refused with the days message, even though listed order 7 is chosen.
        bean.setCopyOrdersTerm(0);
        bean.copyOrders();
        bean.setCopyOrdersTerm(30);
        // With the term now 30, a map with only false entries gives the choose-an-order message.
        // Adding unlisted 9 next to 7 then gives the wrong-orders message.
        choose(Map.of(7, false));
        bean.copyOrders();
        choose(Map.of(7, true, 9, true));
        bean.copyOrders();
        assertEquals(List.of("Укажите количество дней.", "Выберите хотя бы один заказ.", "Выбраны не верные заказы."), faces.texts());
    }

    @Test
    void deleteAndBillDataNeedChosenListedOrders() throws Exception {
        // An empty map gives one choose-an-order message for delete and another for bill data. The
        // choice 5 and 9 fails both on unlisted 9, so four messages arrive in call order.
        choose(Map.of());
        bean.deleteOrders();
        bean.orderBillDataList();
        choose(Map.of(5, true, 9, true));
        bean.deleteOrders();
        bean.orderBillDataList();
        assertEquals(List.of("Выберите хотя бы один заказ.", "Выберите хотя бы один заказ.", "Выбраны не верные заказы.", "Выбраны не верные заказы."),
                faces.texts());
    }

    @Test
    void billRequestNeedsAValidAddress() throws Exception {
        // A null address, a blank one and one with nothing after the at sign each add the same
        // invalid-address message, and none reaches the service.
        for (String email : new String[] {null, " ", "ivanov@"}) {
            bean.setRequestBillEmail(email);
            bean.requestBill();
        }
        assertEquals(3, faces.texts().size());
        faces.texts().forEach(text -> assertEquals("Укажите правильный адрес электроннной почты.", text));
    }
}
