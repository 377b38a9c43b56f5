/* Billing server stand-in: the Inet services of contracts. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.inet.common.service.InetServService", serviceName = "InetServService", targetNamespace = "http://service.common.inet.modules.bgbilling.seltevo.ru/", portName = "InetServServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class InetServServiceImpl extends Endpoint implements InetServService {

    /** The services of the call's module with that login (case-insensitive), passwords only when asked for. */
    @Override
    public List<InetServ> searchInetServ(String login, String address, int contractId, int status, Date dateFrom, Date dateTo,
            List<Integer> typeIds, boolean withPassword) throws BGException {
        int mid = mid();
        return state().find("inetServs", r -> State.integer(r, "moduleId") == mid && (login == null || login.equalsIgnoreCase(State.string(r, "login"))))
                .stream().map(r -> {
                    InetServ serv = new InetServ();
                    serv.setId(State.integer(r, "id"));
                    serv.setContractId(State.integer(r, "contractId"));
                    serv.setLogin(State.string(r, "login"));
                    serv.setPassword(withPassword ? State.string(r, "password") : null);
                    serv.setDateFrom(State.date(r, "dateFrom"));
                    serv.setDateTo(State.date(r, "dateTo"));
                    return serv;
                }).collect(Collectors.toList());
    }
}
