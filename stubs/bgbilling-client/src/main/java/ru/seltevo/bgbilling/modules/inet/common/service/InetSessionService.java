/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import java.util.Date;
import java.util.Set;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetSessionLog;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

/** Sessions of Internet services. */
@WebService
@XmlSeeAlso(InetSessionLog.class)
public interface InetSessionService {

    /** The live sessions of the contract's services (all when the set is empty or {0}) of the traffic types, one page. */
    Result<InetSessionLog> inetSessionAliveContractList(int contractId, Set<Integer> inetServIds, Date dateFrom, Date dateTo,
            Set<Integer> trafficTypeIds, Set<Integer> deviceIds, Page page) throws BGException;

    Result<InetSessionLog> inetSessionAliveList(Set<Integer> contractIds, Set<Integer> servIds, Date dateFrom, Date dateTo, String address, String login, Set<Integer> trafficTypeIds, Integer status, Page page) throws BGException;
}
