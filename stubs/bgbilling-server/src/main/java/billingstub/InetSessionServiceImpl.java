/* Billing server stand-in: live sessions of Internet services. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetSessionLog;
import ru.seltevo.bgbilling.modules.inet.common.service.InetSessionService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.inet.common.service.InetSessionService", serviceName = "InetSessionService", targetNamespace = "http://service.common.inet.modules.bgbilling.seltevo.ru/", portName = "InetSessionServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class InetSessionServiceImpl extends Endpoint implements InetSessionService {

    /** The contract's live sessions of the services (0 or none: all) and traffic types (none: all), newest first. */
    @Override
    public Result<InetSessionLog> inetSessionAliveContractList(int contractId, Set<Integer> inetServIds, Date dateFrom, Date dateTo,
            Set<Integer> trafficTypeIds, Set<Integer> deviceIds, Page page) throws BGException {
        boolean allServs = inetServIds == null || inetServIds.isEmpty() || inetServIds.equals(Set.of(0));
        List<InetSessionLog> found = state().find("inetSessions", r -> State.integer(r, "contractId") == contractId
                        && (allServs || inetServIds.contains(State.integer(r, "inetServId")))
                        && (trafficTypeIds == null || trafficTypeIds.isEmpty() || trafficTypeIds.contains(State.integer(r, "trafficTypeId"))))
                .stream().map(r -> {
                    InetSessionLog log = new InetSessionLog();
                    log.setId(State.integer(r, "id"));
                    log.setContractId(contractId);
                    log.setInetServId(State.integer(r, "inetServId"));
                    log.setSessionStart(Date.from(LocalDateTime.parse(State.string(r, "start")).atZone(ZoneId.systemDefault()).toInstant()));
                    log.setIpAddress(State.string(r, "ip"));
                    log.setTrafficTypeId(State.integer(r, "trafficTypeId"));
                    log.setAmount(((Number) r.get("amount")).longValue());
                    return log;
                }).sorted(Comparator.comparing(InetSessionLog::getSessionStart).reversed()).collect(Collectors.toList());
        return Paging.of(found, page);
    }

    /** The live sessions of the call's module from that address, one page of them. */
    @Override
    public Result<InetSessionLog> inetSessionAliveList(Set<Integer> contractIds, Set<Integer> servIds, Date dateFrom, Date dateTo, String address,
            String login, Set<Integer> trafficTypeIds, Integer status, Page page) throws BGException {
        int mid = mid();
        List<InetSessionLog> found = state().find("inetSessions", r -> State.integer(r, "moduleId") == mid
                && (address == null || address.equals(State.string(r, "ip")))).stream().map(r -> {
                    InetSessionLog log = new InetSessionLog();
                    log.setContractId(State.integer(r, "contractId"));
                    log.setStatus(State.integer(r, "status"));
                    try {
                        log.setInetAddressBytes(InetAddress.getByName(State.string(r, "ip")).getAddress());
                    } catch (UnknownHostException e) {
                        throw new IllegalStateException(e);
                    }
                    return log;
                }).collect(Collectors.toList());
        return Paging.of(found, page);
    }
}
