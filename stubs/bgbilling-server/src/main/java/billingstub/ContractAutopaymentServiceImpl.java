/* Billing server stand-in: the autopayment modes of the payment modules ("autopaymentModes" of data.groovy). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode.ContractAutopaymentModeAuto;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode.ContractAutopaymentModePeriodic;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService", serviceName = "ContractAutopaymentService", targetNamespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractAutopaymentServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractAutopaymentServiceImpl extends Endpoint implements ContractAutopaymentService {

    /** The modes that list the call's payment module among their modules, with their limits. */
    @Override
    public List<ContractAutopaymentMode> contractAutopaymentModeList(int contractId) throws BGException {
        String module = State.string(state().byId("modules", mid()), "name");
        return state().find("autopaymentModes", r -> ((List<?>) r.get("modules")).contains(module)).stream()
                .map(ContractAutopaymentServiceImpl::mode).collect(Collectors.toList());
    }

    private static ContractAutopaymentMode mode(Map<String, Object> record) {
        AutopaymentMode mode = AutopaymentMode.valueOf(State.string(record, "mode"));
        if (mode == AutopaymentMode.AUTO) {
            ContractAutopaymentModeAuto auto = new ContractAutopaymentModeAuto();
            auto.setMode(mode);
            auto.setDaySumMax(State.decimal(record, "daySumMax"));
            auto.setWeekSumMax(State.decimal(record, "weekSumMax"));
            auto.setMonthSumMax(State.decimal(record, "monthSumMax"));
            return auto;
        }
        ContractAutopaymentModePeriodic periodic = new ContractAutopaymentModePeriodic();
        periodic.setMode(mode);
        periodic.setDay(1);
        periodic.setSumMin(State.decimal(record, "sumMin"));
        periodic.setSumMax(State.decimal(record, "sumMax"));
        return periodic;
    }
}
