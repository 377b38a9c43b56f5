/* Billing server stand-in: telephone numbers (accounts) of the voice module and their kinds. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccount;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccountType;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceAccountService;
import ru.seltevo.common.model.Period;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.voice.common.service.VoiceAccountService", serviceName = "VoiceAccountService", targetNamespace = "http://service.common.voice.modules.bgbilling.seltevo.ru/", portName = "VoiceAccountServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class VoiceAccountServiceImpl extends Endpoint implements VoiceAccountService {

    @Override
    public List<VoiceAccount> voiceAccountList(int contractId, int typeId, Period period) throws BGException {
        LocalDate from = period != null && period.getDateFrom() != null ? State.toLocalDate(period.getDateFrom()) : null;
        LocalDate to = period != null && period.getDateTo() != null ? State.toLocalDate(period.getDateTo()) : null;
        return state().find("voiceAccounts", r -> State.integer(r, "contractId") == contractId
                        && (typeId <= 0 || State.integer(r, "typeId") == typeId)
                        && (to == null || !State.localDate(r, "dateFrom").isAfter(to))
                        && (from == null || State.localDate(r, "dateTo") == null || !State.localDate(r, "dateTo").isBefore(from)))
                .stream().map(r -> {
                    VoiceAccount account = new VoiceAccount();
                    account.setId(State.integer(r, "id"));
                    account.setContractId(contractId);
                    account.setTypeId(State.integer(r, "typeId"));
                    account.setTitle(State.string(r, "title"));
                    account.setDateFrom(State.date(r, "dateFrom"));
                    account.setDateTo(State.date(r, "dateTo"));
                    return account;
                }).collect(Collectors.toList());
    }

    @Override
    public List<VoiceAccountType> voiceAccountTypeList() throws BGException {
        return state().find("voiceAccountTypes", r -> true).stream().map(r -> {
            VoiceAccountType type = new VoiceAccountType();
            type.setId(State.integer(r, "id"));
            type.setTitle(State.string(r, "title"));
            return type;
        }).collect(Collectors.toList());
    }
}
