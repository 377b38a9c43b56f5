/*
 * Tests the checks that the licence bean's createLicense makes on the chosen rows. A
 * LicenseService proxy records the name of each method called and answers confirmedOrderList with
 * two rows, "3" and "4". Each test gets a new Faces context that collects the message details the
 * bean adds. init sets the bean's injected fields by reflection before each test.
 */
package ru.seltevo.mybgbilling.modules.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.modules.license.common.bean.ConfirmedOrder;
import ru.seltevo.bgbilling.modules.license.common.service.LicenseService;

/** A licence is made only of chosen rows that are confirmed orders of the product as they are listed. */
class LicenseBeanTest {

    private final Faces faces = new Faces();
    private final LicenseBean bean = new LicenseBean();
    private final List<String> calls = new ArrayList<>();

    @BeforeEach
    void init() throws Exception {
        // Field.set unboxes the Integer into an int field but throws IllegalArgumentException if
        // the value does not fit the field's type.
        Faces.set(bean, "contractId", new AtomicInteger(1));
        Faces.set(bean, "productId", 1);
        Faces.set(bean, "licenseService", Faces.port(LicenseService.class, (proxy, method, args) -> {
            calls.add(method.getName());
            // The proxy answers only this method. Every other call is recorded and returns null.
            if (method.getName().equals("confirmedOrderList")) {
                // The list's third argument must be 2, or the call fails the test from inside the
                // bean.
                assertEquals(2, args[2], "checked against all confirmed orders");
                return List.of(row("3"), row("4"));
            }
            return null;
        }));
    }

    /**
     * Only the ids text is set. That text is what a key of the selection map is compared with.
     */
    private static ConfirmedOrder row(String ids) {
        ConfirmedOrder order = new ConfirmedOrder();
        order.setIds(ids);
        return order;
    }

    private void create(Map<String, Boolean> chosen) throws Exception {
        // Map.of gives an immutable map, so the bean gets a mutable HashMap copy.
        bean.setSelectedComponentMap(new HashMap<>(chosen));
        bean.createLicense();
    }

    @Test
    void noRowChosen() throws Exception {
        // A map whose only entry is false counts as nothing chosen. The test expects the
        // choose-a-component message and no service call at all.
        create(Map.of("3", false));
        assertEquals(List.of("Выберите хотя бы один компонент."), faces.texts());
        assertTrue(calls.isEmpty());
    }

    @Test
    void rowsThatAreNotListedAreRefused() throws Exception {
        // "9" is not a listed row, and the single key "3,4" is refused even though 3 and 4 are
        // each listed. Each attempt fetched the list once before refusing, which gives two
        // recorded calls.
        create(Map.of("3", true, "9", true));
        create(Map.of("3,4", true));
        assertEquals(List.of("Выбраны не верные компоненты.", "Выбраны не верные компоненты."), faces.texts());
        assertEquals(List.of("confirmedOrderList", "confirmedOrderList"), calls);
    }
}
