/* Billing server stand-in: tariff options and their activation on contracts. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;

/**
 * "tariffOptions" (id, title, description, enable, modes: [id, title, chargeSumma, chargeTypeId, deactivable,
 * reactivable]) and "contractTariffOptions" (id, contractId, optionId, modeId, timeFrom, timeTo, deactivated). An
 * option is active while started and not ended; activation charges the mode's sum, deactivation ends it today, and
 * an option the customer deactivated may be reactivated when its mode allows it.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService", serviceName = "TariffOptionService", targetNamespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/", portName = "TariffOptionServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class TariffOptionServiceImpl extends Endpoint implements TariffOptionService {

    @SuppressWarnings("unchecked")
    static Map<String, Object> mode(Map<String, Object> option, int modeId) {
        return ((List<Map<String, Object>>) option.get("modes")).stream().filter(m -> State.integer(m, "id") == modeId).findFirst().orElse(null);
    }

    private static boolean active(Map<String, Object> r, Date date) {
        return !State.date(r, "timeFrom").after(date) && (r.get("timeTo") == null || State.date(r, "timeTo").after(date));
    }

    private List<ContractTariffOption> list(int contractId, boolean activeOnes, Date date) {
        return state().find("contractTariffOptions", r -> State.integer(r, "contractId") == contractId && active(r, date) == activeOnes).stream().map(r -> {
            Map<String, Object> option = state().byId("tariffOptions", State.integer(r, "optionId"));
            ContractTariffOption item = new ContractTariffOption();
            item.setId(State.integer(r, "id"));
            item.setContractId(contractId);
            item.setOptionId(State.integer(r, "optionId"));
            item.setOptionTitle(State.string(option, "title"));
            item.setModeId(State.integer(r, "modeId"));
            item.setModeTitle(State.string(mode(option, State.integer(r, "modeId")), "title"));
            item.setTimeFrom(State.date(r, "timeFrom"));
            item.setTimeTo(State.date(r, "timeTo"));
            item.setDeactivated(State.flag(r, "deactivated"));
            return item;
        }).collect(Collectors.toList());
    }

    @Override
    public List<ContractTariffOption> contractTariffOptionListWeb(int contractId, Date date, Integer moduleId) throws BGException {
        return list(contractId, true, date);
    }

    /** The options that ended by the date. */
    @Override
    public List<ContractTariffOption> contractTariffOptionHistory(int contractId, Date date, boolean web) throws BGException {
        return list(contractId, false, date).stream().filter(o -> o.getTimeTo() != null).collect(Collectors.toList());
    }

    /** Every option with its modes; one already active on the contract is not enabled. */
    @Override
    @SuppressWarnings("unchecked")
    public List<TariffOption> tariffOptionListAvailable(int contractId, Date date, Integer moduleId, boolean all, boolean web) throws BGException {
        List<Integer> active = list(contractId, true, date).stream().map(ContractTariffOption::getOptionId).collect(Collectors.toList());
        return state().find("tariffOptions", r -> true).stream().map(r -> {
            TariffOption option = new TariffOption();
            option.setId(State.integer(r, "id"));
            option.setTitle(State.string(r, "title"));
            option.setDescription(State.string(r, "description"));
            option.setEnable(State.flag(r, "enable") && !active.contains(option.getId()));
            option.setActivateModeList(((List<Map<String, Object>>) r.get("modes")).stream().map(m -> {
                TariffOptionActivateMode mode = new TariffOptionActivateMode();
                mode.setId(State.integer(m, "id"));
                mode.setTitle(State.string(m, "title"));
                mode.setChargeSumma(State.decimal(m, "chargeSumma"));
                mode.setChargeTypeId(State.integer(m, "chargeTypeId"));
                return mode;
            }).collect(Collectors.toList()));
            return option;
        }).collect(Collectors.toList());
    }

    /** The mode of an option the contract may activate now; refuses otherwise. */
    static Map<String, Object> activatable(int contractId, int optionId, int modeId) throws BGException {
        Map<String, Object> option = State.get().byId("tariffOptions", optionId);
        Map<String, Object> mode = option != null && State.flag(option, "enable") ? mode(option, modeId) : null;
        if (mode == null) {
            throw new BGMessageException("Опция в этом режиме недоступна", "tariffOption.notAvailable");
        }
        Date now = new Date();
        if (!State.get().find("contractTariffOptions", r -> State.integer(r, "contractId") == contractId && State.integer(r, "optionId") == optionId && active(r, now)).isEmpty()) {
            throw new BGMessageException("Опция уже подключена", "tariffOption.active");
        }
        return mode;
    }

    /** Records the option as active from today. */
    static void add(int contractId, int optionId, int modeId) {
        Map<String, Object> record = new HashMap<>();
        record.put("id", State.get().nextId("contractTariffOptions"));
        record.put("contractId", contractId);
        record.put("optionId", optionId);
        record.put("modeId", modeId);
        record.put("timeFrom", LocalDate.now().toString());
        State.get().add("contractTariffOptions", record);
    }

    @Override
    public void contractTariffOptionActivate(ContractTariffOptionData data) throws BGException {
        Map<String, Object> mode = activatable(data.getContractId(), data.getOptionId(), data.getModeId());
        BigDecimal sum = State.decimal(mode, "chargeSumma");
        if (sum.signum() > 0) {
            Money.add("charges", data.getContractId(), LocalDate.now(), sum, State.integer(mode, "chargeTypeId"),
                    "Тарифная опция «" + State.string(state().byId("tariffOptions", data.getOptionId()), "title") + "»");
        }
        add(data.getContractId(), data.getOptionId(), data.getModeId());
    }

    private Map<String, Object> own(int contractId, int contractTariffOptionId) throws BGException {
        Map<String, Object> record = state().byId("contractTariffOptions", contractTariffOptionId);
        if (record == null || State.integer(record, "contractId") != contractId) {
            throw new BGMessageException("Опция не найдена на договоре", "tariffOption.notFound");
        }
        return record;
    }

    @Override
    public void contractTariffOptionDeactivate(int contractId, int contractTariffOptionId) throws BGException {
        Map<String, Object> record = own(contractId, contractTariffOptionId);
        Map<String, Object> mode = mode(state().byId("tariffOptions", State.integer(record, "optionId")), State.integer(record, "modeId"));
        if (!State.flag(mode, "deactivable")) {
            throw new BGMessageException("Эту опцию нельзя отключить до конца срока", "tariffOption.notDeactivable");
        }
        record.put("timeTo", LocalDate.now().toString());
        record.put("deactivated", true);
    }

    @Override
    public void contractTariffOptionReactivate(int contractId, int contractTariffOptionId) throws BGException {
        Map<String, Object> record = own(contractId, contractTariffOptionId);
        Map<String, Object> mode = mode(state().byId("tariffOptions", State.integer(record, "optionId")), State.integer(record, "modeId"));
        if (!State.flag(record, "deactivated") || !State.flag(mode, "reactivable")) {
            throw new BGMessageException("Эту опцию нельзя подключить снова", "tariffOption.notReactivable");
        }
        activatable(contractId, State.integer(record, "optionId"), State.integer(record, "modeId"));
        record.remove("timeTo");
        record.put("deactivated", false);
    }
}
