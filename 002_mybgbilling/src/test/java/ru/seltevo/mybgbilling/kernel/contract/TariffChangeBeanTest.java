/*
 * Checks the refusals of TariffChangeBean with no server. Service interfaces are answered by
 * dynamic proxies built from maps of method name to answer, the private fields of both beans are
 * filled by reflection, and a small FacesContext collects the message details. Each test opens the
 * wizard with change, sets the plan and date as the page would, and calls apply. The changes list
 * records what reached contractTariffChangeByCustomer, so an empty list means the change was
 * refused before reaching the server.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.faces.application.Application;
import jakarta.faces.application.ApplicationWrapper;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.context.FacesContextWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;

/**
 * The refusals of the tariff change wizard: a plan of another contract, a plan not offered from the current one,
 * a missing tariff group, a date not offered. Contract 1 has record 5 on plan 1, which may change to plan 2 from
 * the first of next month.
 */
class TariffChangeBeanTest {

    /**
     * Midnight, in the system zone, of the first day of next month; run on 15 March it is 1 April
     * 00:00. It is fixed once, when the class loads, and it is the only date the service offers.
     */
    private static final Date OFFERED = date(LocalDate.now().plusMonths(1).withDayOfMonth(1));

    /** The messages the beans add; no bundle, so each text is shown as is. */
    private static final class Faces extends FacesContextWrapper {
        /**
         * Only the detail of each message is kept, in the order added.
         */
        final List<String> messages = new ArrayList<>();

        Faces() {
            // Nothing is wrapped, so only the methods overridden here may be called. Setting the
            // current instance makes FacesContext.getCurrentInstance return this context for the
            // beans.
            super(null);
            setCurrentInstance(this);
        }

        @Override
        public Application getApplication() {
            return new ApplicationWrapper(null) {
                @Override
                public ResourceBundle getResourceBundle(FacesContext context, String name) {
                    return new ListResourceBundle() {
                        @Override
                        protected Object[][] getContents() {
                            return new Object[0][];
                        }
                    };
                }
            };
        }

        @Override
        public void addMessage(String clientId, FacesMessage message) {
            messages.add(message.getDetail());
        }

        /**
         * Removes the current instance after each test so that it does not outlive the test.
         */
        static void clear() {
            setCurrentInstance(null);
        }
    }

    /**
     * Built with the test instance, so each test installs its own context before the beans run.
     */
    private final Faces faces = new Faces();
    private final List<String> changes = new ArrayList<>();
    private final TariffChangeBean bean = new TariffChangeBean();
    /**
     * Not final: the tariffGroupGet answer reads this field at call time, so setting it to null
     * makes the group missing.
     */
    private TariffGroup group = new TariffGroup();

    private static Date date(LocalDate day) {
        // Start of the day in the system zone, matching OFFERED.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        // A method with no entry in the map finds a null function and fails with a
        // NullPointerException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> answers.get(method.getName()).apply(args));
    }

    private static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Every record is on plan 1 in tariff group 7.
     */
    private static ContractTariff contractTariff(int id, int contractId) {
        ContractTariff tariff = new ContractTariff();
        tariff.setId(id);
        tariff.setContractId(contractId);
        tariff.setTariffPlanId(1);
        tariff.setTariffGroupId(7);
        return tariff;
    }

    @BeforeEach
    void init() throws Exception {
        // Record 5 belongs to contract 1 and any other id to contract 2. From record 5 only plan 2
        // is offered, on the single date OFFERED. A submitted change is logged from its third and
        // fourth arguments, record and plan, as in 5->2.
        ContractTariffService contractTariffService = service(ContractTariffService.class, Map.of(
                "contractTariffGet", args -> contractTariff((Integer) args[0], (Integer) args[0] == 5 ? 1 : 2),
                "contractTariffEntryList", args -> new ArrayList<>(),
                "contractTariffChangeAvailableMap", args -> new MapHolder<>(Map.of(5, List.of(2))),
                "contractTariffChangeAvailableDateList", args -> List.of(OFFERED),
                "contractTariffChangeByCustomer", args -> changes.add(args[2] + "->" + args[3])));
        // Plan 2 is the only plan in the directory.
        TariffPlan plan = new TariffPlan();
        plan.setId(2);
        TariffBean tariffBean = new TariffBean();
        set(tariffBean, TariffBean.class, "contractTariffService", contractTariffService);
        set(tariffBean, TariffBean.class, "tariffPlanDirectory", new Directory<>(() -> List.of(plan)));
        // Id 7 matches the group of every record; the tests replace this object, not its id.
        group.setId(7);
        // Both beans see contract 1 through the contractId field declared on AbstractBean.
        for (AbstractBean target : List.of(tariffBean, bean)) {
            set(target, AbstractBean.class, "contractId", new AtomicInteger(1));
        }
        set(bean, TariffChangeBean.class, "tariffBean", tariffBean);
        set(bean, TariffChangeBean.class, "contractTariffService", contractTariffService);
        set(bean, TariffChangeBean.class, "tariffService", service(TariffService.class, Map.of("tariffGroupGet", args -> group)));
    }

    @AfterEach
    void clear() {
        Faces.clear();
    }

    /** Opens the wizard on the record and chooses the plan and date, as the page's setters would. */
    private void apply(int contractTariffId, int toTariffPlanId, Date fromDate) throws Exception {
        bean.change(contractTariffId);
        set(bean, TariffChangeBean.class, "toTariffPlanId", toTariffPlanId);
        bean.setFromDate(fromDate);
        bean.apply();
    }

    @Test
    void aPlanOfAnotherContractIsNotChanged() throws Exception {
        // Record 6 belongs to contract 2, so it is refused and the wizard stays at step 0.
        bean.change(6);
        assertEquals(List.of("Данный тарифный план не найден на договоре."), faces.messages);
        assertEquals(0, bean.getStep());
    }

    @Test
    void aPlanNotOfferedMissingGroupAndDateNotOfferedAreRefused() throws Exception {
        // Plan 3 is not in the offered list for record 5.
        apply(5, 3, OFFERED);
        // The group lookup now answers null.
        group = null;
        apply(5, 2, OFFERED);
        group = new TariffGroup();
        // Now is never midnight of the first of next month, so this date is not offered.
        apply(5, 2, new Date());
        assertEquals(List.of("Извините, но Вы не можете перейти с текущего тарифа на выбранный.",
                "Извините, но вы не можете сменить тариф. Тарифная группа не найдена.",
                "Извините, но Вы не можете перейти на новый тариф с выбранной даты."), faces.messages);
        // None of the three refused changes reached the server.
        assertEquals(List.of(), changes);
        assertEquals(1, bean.getStep(), "a refused change stays in the wizard");
    }

    @Test
    void anOfferedChangeIsSubmittedAndTheWizardClosed() throws Exception {
        // Plan 2 from the offered date goes through, and the wizard returns to step 0 with no
        // message.
        apply(5, 2, OFFERED);
        assertEquals(List.of("5->2"), changes);
        assertEquals(List.of(), faces.messages);
        assertEquals(0, bean.getStep());
    }
}
