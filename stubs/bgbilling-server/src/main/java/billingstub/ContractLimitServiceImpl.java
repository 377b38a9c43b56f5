/* Billing server stand-in: the credit limit of contracts and its movements. */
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
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitMovement;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;
import ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService;

/**
 * The contract record holds "limit"; lowering it by a sum for some days is kept in "limitMovements" and counts
 * until its end date. The contract's "limitMaxDecrease" and "limitMaxDays" bound what a customer may ask.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService", serviceName = "ContractLimitService", targetNamespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractLimitServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractLimitServiceImpl extends Endpoint implements ContractLimitService {

    @Override
    public BigDecimal contractLimitGet(int contractId) throws BGException {
        LocalDate today = LocalDate.now();
        BigDecimal lowered = Money.of("limitMovements", contractId, (LocalDate) null, null).stream()
                .filter(r -> !State.localDate(r, "dateTo").isBefore(today))
                .map(r -> State.decimal(r, "sum")).reduce(BigDecimal.ZERO, BigDecimal::add);
        return State.decimal(state().byId("contracts", contractId), "limit").subtract(lowered);
    }

    @Override
    public List<ContractLimitMovement> contractLimitMovementList(int contractId, Date dateFrom, Date dateTo) throws BGException {
        return Money.of("limitMovements", contractId, dateFrom, dateTo).stream().map(r -> {
            ContractLimitMovement movement = new ContractLimitMovement();
            movement.setDate(State.date(r, "date"));
            movement.setDateTo(State.date(r, "dateTo"));
            movement.setSum(State.decimal(r, "sum"));
            movement.setLimit(State.decimal(r, "limit"));
            movement.setComment(State.string(r, "comment"));
            return movement;
        }).collect(Collectors.toList());
    }

    @Override
    public ContractLimitParameters contractLimitParametersGet(int contractId) throws BGException {
        Map<String, Object> contract = state().byId("contracts", contractId);
        if (contract.get("limitMaxDecrease") == null) {
            throw new BGMessageException("Понижение лимита для договора не настроено", "limit.notAllowed");
        }
        ContractLimitParameters parameters = new ContractLimitParameters();
        parameters.setMaxDecrease(State.decimal(contract, "limitMaxDecrease"));
        parameters.setMaxDays(State.integer(contract, "limitMaxDays"));
        return parameters;
    }

    @Override
    public void contractLimitMove(int contractId, BigDecimal amount, int days) throws BGException {
        ContractLimitParameters parameters = contractLimitParametersGet(contractId);
        if (amount.compareTo(parameters.getMaxDecrease()) > 0) {
            throw new BGMessageException("Сумма больше допустимой: " + parameters.getMaxDecrease(), "limit.amount");
        }
        if (days <= 0 || days > parameters.getMaxDays()) {
            throw new BGMessageException("Срок должен быть от 1 до " + parameters.getMaxDays() + " дней", "limit.term");
        }
        BigDecimal limit = contractLimitGet(contractId).subtract(amount);
        Map<String, Object> record = new HashMap<>();
        record.put("contractId", contractId);
        record.put("date", LocalDate.now().toString());
        record.put("dateTo", LocalDate.now().plusDays(days).toString());
        record.put("sum", amount);
        record.put("limit", limit);
        record.put("comment", "Понижение на " + days + " дн.");
        state().add("limitMovements", record);
    }
}
