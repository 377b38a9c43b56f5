/*
 * Session-scoped bean that shows and edits the current contract's parameters and reads those of
 * its subcontracts. init builds a supplier for the contract's parameter group. populate builds
 * suppliers for the full parameter map, for a customer-visible subset filtered by the group's read
 * and write flags, and for each subcontract's map. Editing runs through editParam, which checks
 * the write flag and puts the attribute on the "edit" subpage. saveParam then checks the flag
 * again, writes the value and calls populate so the maps are rebuilt.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;

@Named
@SessionScoped
@BGInjection
public class ParameterBean extends AbstractBean implements Serializable {

    private static final long serialVersionUID = 4565132112940433567L;

    private static final Logger logger = LogManager.getLogger();

    @BGInject(type = ContractParameterGroup.class, module = false)
    private Directory<ContractParameterGroup> contractParameterGroupDirectory;

    /**
     * Value options of list-type parameters, keyed by parameter type id. Each type is filled on
     * its first request and kept for the session; populate does not clear it.
     */
    private Map<Integer, Async<List<ContractParameterListItem>>> contractParameterListItemListMap = new HashMap<>();

    @BGInject(module = false)
    private ContractParameterService contractParameterService;

    @BGInject(module = false)
    private ContractService contractService;

    /**
     * Built only in init, so the group stays tied to the paramGroupId read then, while populate
     * rereads that id for the maps.
     */
    private Supplier<ContractParameterGroup> contractParameterGroup;

    /**
     * Full parameter map by attribute id. It is null when the service returns null and an empty
     * map when the call throws.
     */
    private Supplier<Map<Integer, EntityAttr>> contractParameterMap;

    /**
     * Maps each subcontract id to a supplier of that subcontract's parameter map.
     */
    private Supplier<Map<Integer, Supplier<Map<Integer, EntityAttr>>>> subContractsParameterMap;

    /**
     * Holds only the attributes the group marks as customer-readable or customer-writable, and
     * only those that have a value in the full map.
     */
    private Supplier<Map<Integer, EntityAttr>> customerContractParameterMap;

    /**
     * Id and value of the parameter under edit. editParam sets both, and saveParam rechecks the id
     * against the group before writing.
     */
    private int contractParameterId;

    private EntityAttr contractParameter;

    @Override
    protected void init() throws BGException {
        super.init();

        int paramGroupId = customerBean.getContract().getParamGroupId();
        logger.info("paramGroupId=" + paramGroupId);

        // The group is fetched from the directory behind Expirable.asyncOf with a 3-minute
        // setting.
        contractParameterGroup = Expirable.asyncOf(() -> contractParameterGroupDirectory.get(paramGroupId), 3, TimeUnit.MINUTES);

        populate();
    }

    /**
     * Загрузить данные по договору
     */
    public void populate() throws BGException {
        int paramGroupId = customerBean.getContract().getParamGroupId();
        // A failure is logged and returned as an empty map rather than thrown out of get().
        contractParameterMap = Lazy.of(() -> {
            try {
                return Optional.ofNullable(contractService.contractParameterMap(getContractId(), paramGroupId)).map(MapHolder::getMap).orElse(null);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
                return new HashMap<>(4);
            }
        });
        customerContractParameterMap = Lazy.of(() -> {
            // Group attributes missing from the full map are skipped. For example, attributes 1
            // (read), 2 (no flags) and 3 (write) with a full map holding 1 and 2 give a map with
            // only 1.
            Map<Integer, EntityAttr> contractParameterMap = getFullContractParameterMap();
            Map<Integer, EntityAttr> map = new HashMap<>();
            // A missing group or attribute list yields an empty map.
            if (getContractParameterGroup() != null && getContractParameterGroup().getAttributeList() != null) {
                getContractParameterGroup().getAttributeList().stream().filter(a -> a.isCustomerRead() || a.isCustomerWrite()).forEach(a -> {
                    EntityAttr attr = contractParameterMap.get(a.getId());
                    if (attr != null)
                        map.put(a.getId(), attr);
                });
            }
            return map;
        });
        Async.of(() -> { // делаем два запроса асинхронно по параметрам договора - полные и с контроллером доступа
            contractParameterMap.get();
            customerContractParameterMap.get();
        });

        // The list is read at populate time, so the suppliers cover only the subcontracts known at
        // this call.
        List<Contract> subContractList = customerBean.getSubContractList();
        subContractsParameterMap = Lazy.of(() -> {
            Map<Integer, Supplier<Map<Integer, EntityAttr>>> result = new HashMap<>();
            // Counter for the rule below: i++ < 5 holds for i = 0 to 4. With 7 subcontracts, the
            // sixth and seventh are built with Lazy.of.
            int i = 0;
            // Each subcontract is queried with its own id and its own parameter group id, not the
            // main contract's.
            for (Contract contract : subContractList) {
                ThrowingSupplier<Map<Integer, EntityAttr>> supplier = () -> {
                    try {
                        return Optional.ofNullable(contractService.contractParameterMap(contract.getId(), contract.getParamGroupId())).map(MapHolder::getMap).orElse(null);
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                        return new HashMap<>(4);
                    }
                };
                // первые пять субдоговоров загружаются сразу асинхронно, остальные - по требованию
                if (i++ < 5)
                    result.put(contract.getId(), Async.of(supplier));
                else
                    result.put(contract.getId(), Lazy.of(supplier));
            }
            return result;
        });
    }

    /**
     * Получить значения для параметра с указанным типом.
     */
    public List<ContractParameterListItem> getContractParameterListItemList(int parameterTypeId) throws BGException {
        // computeIfAbsent stores one Async per parameter type, so a repeated id reuses the stored
        // entry instead of querying again.
        return contractParameterListItemListMap.computeIfAbsent(parameterTypeId, key -> Async.of(() -> {
            // The service list goes through Utils.maskNull before sorting, and each title goes
            // through it before compareTo. The order is plain case-sensitive String order.
            List<ContractParameterListItem> result = Utils.maskNull(contractParameterService.contractParameterListItemList(parameterTypeId));
            Collections.sort(result, (a, b) -> Utils.maskNull(a.getTitle()).compareTo(Utils.maskNull(b.getTitle())));
            return result;
        })).get();
    }

    /**
     * Получить группу параметров для текущего договора.
     */
    public ContractParameterGroup getContractParameterGroup() {
        return contractParameterGroup.get();
    }

    public Map<Integer, EntityAttr> getFullContractParameterMap() {
        // Reads the same supplier as the deprecated getter below, so both return the same map.
        return contractParameterMap.get();
    }

    /**
     * Получить {@link Map map} со значениями параметров текущего договора.
     */
    @Deprecated
    public Map<Integer, EntityAttr> getContractParameterMap() {
        return contractParameterMap.get();
    }

    public Map<Integer, EntityAttr> getCustomerContractParameterMap() {
        return customerContractParameterMap.get();
    }

    /**
     * Получить параметры субдоговора по идентификатору договора.
     */
    public Map<Integer, EntityAttr> getSubContractParameterMap(final int contractId) {
        // Returns null when the id is not one of the subcontracts known at the last populate.
        Supplier<Map<Integer, EntityAttr>> supplier = subContractsParameterMap.get().get(contractId);
        return supplier != null ? supplier.get() : null;
    }

    public int getContractParameterId() {
        return contractParameterId;
    }

    public EntityAttr getContractParameter() {
        return contractParameter;
    }

    public void editParam(int id) throws BGException {
        // An id that the group does not have gives null, which leads to the "editing forbidden"
        // message below.
        ContractParameterGroupAttr specAttr =
                getContractParameterGroup().getAttributeList().stream().filter(a -> a.getId() == id).findFirst().orElse(null);
        if (specAttr != null && specAttr.isCustomerWrite()) {
            EntityAttr contractParameter = null;
            // The stored value is fetched only for a readable attribute, and it is fetched
            // straight from the service rather than through the session supplier. A write-only
            // attribute skips this and gets a new instance below.
            if (specAttr.isCustomerRead())
                try {
                    Map<Integer, EntityAttr> contractParameterMap =
                            Optional.ofNullable(contractService.contractParameterMap(getContractId(), customerBean.getContract().getParamGroupId())).map(MapHolder::getMap).orElse(null);
                    contractParameter = contractParameterMap.get(id);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    // a blank value saved over the stored one would lose it
                    addErrorMessage(null, "Данный параметр невозможно редактировать.");
                    return;
                }
            // Also reached when a readable attribute has no stored value. Then a new attribute of
            // the group's type is created for this contract and attribute id.
            if (contractParameter == null)
                try {
                    contractParameter = EntityAttr.newInstance(specAttr.getType(), getContractId(), specAttr.getId());
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    addErrorMessage(null, "Данный параметр невозможно редактировать.");
                    return;
                }
            contractParameterId = id;
            this.contractParameter = contractParameter;

            // Email and phone attributes get one extra contact with empty name and value before
            // the edit subpage opens.
            if (this.contractParameter instanceof EntityAttrEmail)
                ((EntityAttrEmail) this.contractParameter).addContact("", "");
            else if (this.contractParameter instanceof EntityAttrPhone)
                ((EntityAttrPhone) this.contractParameter).addContact("", "");

            navigationBean.setSubPage("edit");
        } else
            addErrorMessage(null, "Данный параметр редактировать запрещено.");
    }

    public void saveParam() throws BGException {
        logger.info("saveParam");

        // Write permission is checked again using the id saved by editParam, so saving depends on
        // the group's flag, not only on editParam having run.
        ContractParameterGroupAttr specAttr =
                getContractParameterGroup().getAttributeList().stream().filter(a -> a.getId() == contractParameterId).findFirst().orElse(null);
        if (specAttr != null && specAttr.isCustomerWrite()) {
            contractService.contractParameterUpdate(getContractId(), contractParameter);
            navigationBean.setSubPage("");
            // Rebuilds the parameter suppliers after the update, so later reads go through new
            // suppliers rather than the ones built before the save.
            populate();
        } else
            addErrorMessage(null, "Данный параметр редактировать запрещено.");
    }
}
