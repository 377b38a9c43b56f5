/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service;

import jakarta.jws.WebService;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;

/** Tariff options: the contract's, their history, those it may activate. */
@WebService
public interface TariffOptionService {

    List<ContractTariffOption> contractTariffOptionListWeb(int contractId, Date date, Integer moduleId) throws BGException;

    List<ContractTariffOption> contractTariffOptionHistory(int contractId, Date date, boolean web) throws BGException;

    List<TariffOption> tariffOptionListAvailable(int contractId, Date date, Integer moduleId, boolean all, boolean web) throws BGException;

    void contractTariffOptionActivate(ContractTariffOptionData data) throws BGException;

    void contractTariffOptionDeactivate(int contractId, int contractTariffOptionId) throws BGException;

    void contractTariffOptionReactivate(int contractId, int contractTariffOptionId) throws BGException;
}
