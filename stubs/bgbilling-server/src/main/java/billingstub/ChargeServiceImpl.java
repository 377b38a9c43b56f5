/* Billing server stand-in: charges of contracts and their types. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService", serviceName = "ChargeService", targetNamespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", portName = "ChargeServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ChargeServiceImpl extends Endpoint implements ChargeService {

    @Override
    public List<Charge> chargeList(int contractId, int typeId, Period period, int sort, Page page) throws BGException {
        return Money.of("charges", contractId, period.getDateFrom(), period.getDateTo()).stream().filter(r -> typeId < 0 || State.integer(r, "typeId") == typeId).map(r -> {
            Charge charge = new Charge();
            charge.setId(State.integer(r, "id"));
            charge.setContractId(contractId);
            charge.setDate(State.date(r, "date"));
            charge.setSum(State.decimal(r, "sum"));
            charge.setTypeId(State.integer(r, "typeId"));
            charge.setComment(State.string(r, "comment"));
            return charge;
        }).collect(Collectors.toList());
    }

    @Override
    public List<ChargeType> chargeTypeList() throws BGException {
        return state().find("chargeTypes", r -> true).stream().map(r -> {
            ChargeType type = new ChargeType();
            type.setId(State.integer(r, "id"));
            type.setTitle(State.string(r, "title"));
            return type;
        }).collect(Collectors.toList());
    }
}
