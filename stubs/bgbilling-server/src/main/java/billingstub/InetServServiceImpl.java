/* Billing server stand-in: Internet services of contracts (searched also by login), service types and traffic types. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServType;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficType;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficTypeLink;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficTypeLinkRule;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.inet.common.service.InetServService", serviceName = "InetServService", targetNamespace = "http://service.common.inet.modules.bgbilling.seltevo.ru/", portName = "InetServServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class InetServServiceImpl extends Endpoint implements InetServService {

    /** The contract's services (parentId 0) under an empty root, each with its sub-services. */
    @Override
    public InetServ inetServTree(int contractId) throws BGException {
        InetServ root = new InetServ();
        root.setChildren(children(contractId, 0));
        return root;
    }

    private List<InetServ> children(int contractId, int parentId) {
        return state().find("inetServs", r -> State.integer(r, "contractId") == contractId && State.integer(r, "parentId") == parentId)
                .stream().map(r -> {
                    InetServ serv = new InetServ();
                    serv.setId(State.integer(r, "id"));
                    serv.setContractId(contractId);
                    serv.setTypeId(State.integer(r, "typeId"));
                    serv.setTitle(State.string(r, "title"));
                    serv.setDateFrom(State.date(r, "dateFrom"));
                    serv.setDateTo(State.date(r, "dateTo"));
                    serv.setChildren(children(contractId, serv.getId()));
                    return serv;
                }).collect(Collectors.toList());
    }

    @Override
    public List<TrafficType> trafficTypeList() throws BGException {
        return state().find("trafficTypes", r -> true).stream().map(r -> {
            TrafficType type = new TrafficType();
            type.setId(State.integer(r, "id"));
            type.setTitle(State.string(r, "title"));
            return type;
        }).collect(Collectors.toList());
    }

    @Override
    public List<InetServType> inetServTypeList() throws BGException {
        return state().find("inetServTypes", r -> true).stream().map(r -> {
            InetServType type = new InetServType();
            type.setId(State.integer(r, "id"));
            type.setTitle(State.string(r, "title"));
            type.setTrafficTypeLinkId(State.integer(r, "trafficTypeLinkId"));
            return type;
        }).collect(Collectors.toList());
    }

    @Override
    public List<TrafficTypeLink> trafficTypeLinkList() throws BGException {
        return state().find("trafficTypeLinks", r -> true).stream().map((Map<String, Object> r) -> {
            TrafficTypeLink link = new TrafficTypeLink();
            link.setId(State.integer(r, "id"));
            link.setTitle(State.string(r, "title"));
            link.setTrafficTypeLinkRuleList(State.integers(r, "trafficTypeIds").stream().map(id -> {
                TrafficTypeLinkRule rule = new TrafficTypeLinkRule();
                rule.trafficTypeId = id;
                return rule;
            }).collect(Collectors.toList()));
            return link;
        }).collect(Collectors.toList());
    }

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
