/* Billing server stand-in: notes on contracts. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService;

/** A note record is [id, contractId, date, title, comment, customer]; customer marks the notes the customer may see. */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService", serviceName = "ContractNoteService", targetNamespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractNoteServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractNoteServiceImpl extends Endpoint implements ContractNoteService {

    @Override
    public List<ContractNote> contractNoteList(int contractId, boolean customer) throws BGException {
        return state().find("contractNotes", r -> State.integer(r, "contractId") == contractId && (!customer || State.flag(r, "customer"))).stream().map(r -> {
            ContractNote note = new ContractNote();
            note.setId(State.integer(r, "id"));
            note.setDate(State.date(r, "date"));
            note.setTitle(State.string(r, "title"));
            note.setComment(State.string(r, "comment"));
            return note;
        }).collect(Collectors.toList());
    }
}
