/* Billing server stand-in: the live sessions of Inet services. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;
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

    /** The live sessions of the call's module from that address, one page of them. */
    @Override
    public Result<InetSessionLog> inetSessionAliveList(Set<Integer> contractIds, Set<Integer> servIds, Date dateFrom, Date dateTo, String address,
            String login, Set<Integer> trafficTypeIds, Integer status, Page page) throws BGException {
        int mid = mid();
        List<Map<String, Object>> found = state().find("inetSessions", r -> State.integer(r, "moduleId") == mid
                && (address == null || address.equals(State.string(r, "address"))));
        Page p = page != null ? page : new Page(1, found.size());
        p.setRecordCount(found.size());
        int from = Math.min(found.size(), Math.max(0, (p.getPageIndex() - 1) * p.getPageSize()));
        List<InetSessionLog> list = found.subList(from, Math.min(found.size(), from + (p.getPageSize() > 0 ? p.getPageSize() : found.size())))
                .stream().map(r -> {
                    InetSessionLog log = new InetSessionLog();
                    log.setContractId(State.integer(r, "contractId"));
                    log.setStatus(State.integer(r, "status"));
                    try {
                        log.setInetAddressBytes(InetAddress.getByName(State.string(r, "address")).getAddress());
                    } catch (UnknownHostException e) {
                        throw new IllegalStateException(e);
                    }
                    return log;
                }).collect(Collectors.toList());
        return new Result<>(list, p);
    }
}
