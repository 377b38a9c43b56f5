/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebService;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.common.model.MapHolder;

/** Tariff plans of contracts and their change by the customer. */
@WebService
public interface ContractTariffService {

    List<ContractTariffEntry> contractTariffEntryList(int contractId, Date date, int moduleId, int serviceId) throws BGException;

    /** Contract tariff record id to the ids of the plans it may change to. */
    MapHolder<Integer, List<Integer>> contractTariffChangeAvailableMap(int contractId) throws BGException;

    ContractTariff contractTariffGet(int contractTariffId) throws BGException;

    void contractTariffCancelByCustomer(int contractId, int contractTariffId) throws BGException;

    ContractTariffGroup contractTariffGroupGet(int contractId) throws BGException;

    List<Date> contractTariffChangeAvailableDateList(int contractId, int tariffGroupId, int fromTariffPlanId, int toTariffPlanId) throws BGException;

    void contractTariffChangeByCustomer(int contractId, int tariffGroupId, int fromContractTariffId, int toTariffPlanId, Date dateFrom) throws BGException;
}
