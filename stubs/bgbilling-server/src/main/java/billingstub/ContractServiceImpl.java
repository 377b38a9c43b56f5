/* Billing server stand-in: contracts, their parameters and passwords. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService", serviceName = "ContractService", targetNamespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractServiceImpl extends Endpoint implements ContractService {

    static Contract contract(Map<String, Object> record) {
        Contract contract = new Contract();
        contract.setId(State.integer(record, "id"));
        contract.setTitle(State.string(record, "title"));
        contract.setPassword(State.string(record, "password"));
        contract.setComment(State.string(record, "comment"));
        contract.setDateFrom(State.date(record, "dateFrom"));
        contract.setDateTo(State.date(record, "dateTo"));
        contract.setParamGroupId(State.integer(record, "paramGroupId"));
        contract.setBalanceMode(State.integer(record, "balanceMode"));
        contract.setBalanceSubMode(State.integer(record, "balanceSubMode"));
        contract.setSuperCid(State.integer(record, "superCid"));
        return contract;
    }

    /**
     * The contracts whose title matches the pattern (case-insensitive) and that hold every parameter value of the
     * filters, one page of them.
     */
    @Override
    public List<Contract> contractList(String title, String comment, int fc, long groupMask, List<FilterEntityAttr> entityFilter,
            boolean subContracts, boolean closed, boolean hidden, Holder<Page> page) throws BGException {
        Pattern pattern = title != null ? Pattern.compile(title, Pattern.CASE_INSENSITIVE) : null;
        List<Contract> found = state().find("contracts", r -> pattern == null || pattern.matcher(State.string(r, "title")).find())
                .stream().filter(r -> entityFilter == null || entityFilter.stream().allMatch(f -> holds(State.integer(r, "id"), f))).map(ContractServiceImpl::contract).collect(Collectors.toList());
        Page p = page != null && page.value != null ? page.value : new Page(1, found.size());
        p.setRecordCount(found.size());
        int from = Math.min(found.size(), Math.max(0, (p.getPageIndex() - 1) * p.getPageSize()));
        return found.subList(from, Math.min(found.size(), from + (p.getPageSize() > 0 ? p.getPageSize() : found.size())));
    }

    /** Text matches a part of the value and e-mail a whole address (both case-insensitive), phone the digits of a number. */
    private static boolean holds(int contractId, FilterEntityAttr filter) {
        String value = filter.getValue().toLowerCase();
        return Parameters.of(contractId).entrySet().stream().filter(e -> filter.getEntitySpecAttrIds().contains(e.getKey())).map(Map.Entry::getValue)
                .anyMatch(a -> a instanceof EntityAttrText ? String.valueOf(((EntityAttrText) a).getValue()).toLowerCase().contains(value)
                        : a instanceof EntityAttrEmail ? ((EntityAttrEmail) a).getAddressList().stream().anyMatch(value::equalsIgnoreCase)
                        : a instanceof EntityAttrPhone && ((EntityAttrPhone) a).getUnformattedPhoneList().contains(value));
    }

    @Override
    public Contract contractGet(int contractId) throws BGException {
        Map<String, Object> record = state().byId("contracts", contractId);
        return record != null ? contract(record) : null;
    }

    @Override
    public List<Contract> contractSubList(int contractId, int fc, boolean closed) throws BGException {
        return state().find("contracts", r -> State.integer(r, "superCid") == contractId).stream()
                .map(ContractServiceImpl::contract).collect(Collectors.toList());
    }

    @Override
    public MapHolder<Integer, EntityAttr> contractParameterMap(int contractId, int paramGroupId) throws BGException {
        return new MapHolder<>(Parameters.of(contractId));
    }

    @Override
    public EntityAttr contractParameterGet(int contractId, int parameterId) throws BGException {
        return Parameters.of(contractId).get(parameterId);
    }

    @Override
    public void contractParameterUpdate(int contractId, EntityAttr parameter) throws BGException {
        Parameters.update(contractId, parameter);
    }

    /** The contract of a one-time password, which is used up; 0 when there is none. */
    @Override
    public int contractPasswordOnceCheck(String passwordOnce) throws BGException {
        Map<String, Object> record = state().first("passwordOnce", r -> passwordOnce.equals(r.get("code")) && !State.flag(r, "used"));
        if (record == null) {
            return 0;
        }
        record.put("used", true);
        return State.integer(record, "contractId");
    }

    @Override
    public void contractPasswordUpdate(int contractId, String password, boolean passwordOnce) throws BGException {
        state().byId("contracts", contractId).put("password", password);
    }

    /** Sets a new password and records the mail that would carry it, if the address is the contract's. */
    @Override
    public void contractPasswordReset(int contractId, String email) throws BGException {
        Map<String, Object> contract = state().byId("contracts", contractId);
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new BGException("E-mail is not valid", "passwordReset.email.notValid");
        }
        if (!Parameters.emails(contractId).contains(email.toLowerCase())) {
            throw new BGException("E-mail not found", "passwordReset.email.notFound");
        }
        String password = String.format("%06d", new SecureRandom().nextInt(1_000_000));
        contract.put("password", password);
        state().add("mails", Map.of("to", email, "contractId", contractId, "password", password));
    }

    @Override
    public String contractModuleConfigGet(int contractId, int moduleId, String key) throws BGException {
        Map<String, Object> record = state().first("contractModuleConfig", moduleConfig(contractId, moduleId, key));
        return record != null ? State.string(record, "value") : null;
    }

    @Override
    public void contractModuleConfigSet(int contractId, int moduleId, String key, String value) throws BGException {
        synchronized (State.get()) {
            Map<String, Object> record = state().first("contractModuleConfig", moduleConfig(contractId, moduleId, key));
            if (record == null) {
                record = new java.util.HashMap<>(Map.of("contractId", contractId, "moduleId", moduleId, "key", key));
                state().add("contractModuleConfig", record);
            }
            record.put("value", value);
        }
    }

    private static java.util.function.Predicate<Map<String, Object>> moduleConfig(int contractId, int moduleId, String key) {
        return r -> State.integer(r, "contractId") == contractId && State.integer(r, "moduleId") == moduleId && key.equals(r.get("key"));
    }
}
