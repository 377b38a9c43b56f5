/* Billing server stand-in: TV cards of contracts (module cerbercrypt). */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.UserCard;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.service.UserCardService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.cerbercrypt.common.service.UserCardService", serviceName = "UserCardService", targetNamespace = "http://service.common.cerbercrypt.modules.bgbilling.seltevo.ru/", portName = "UserCardServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class UserCardServiceImpl extends Endpoint implements UserCardService {

    @Override
    public List<UserCard> getUserCardList(int contractId, boolean closed) throws BGException {
        return state().find("userCards", r -> State.integer(r, "contractId") == contractId).stream().map(r -> {
            UserCard card = new UserCard();
            card.setId(State.integer(r, "id"));
            card.setContractId(contractId);
            card.setNumber(State.string(r, "number"));
            card.setDateFrom(State.date(r, "dateFrom"));
            return card;
        }).collect(Collectors.toList());
    }
}
