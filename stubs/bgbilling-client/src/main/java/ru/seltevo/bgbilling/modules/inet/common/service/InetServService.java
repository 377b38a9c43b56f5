/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebService;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServType;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficType;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficTypeLink;

/** Internet services of contracts and the module's service types and traffic types. */
@WebService
public interface InetServService {

    /** A root without data whose children are the contract's services, each with its sub-services. */
    InetServ inetServTree(int contractId) throws BGException;

    List<TrafficType> trafficTypeList() throws BGException;

    List<InetServType> inetServTypeList() throws BGException;

    List<TrafficTypeLink> trafficTypeLinkList() throws BGException;

    List<InetServ> searchInetServ(String login, String address, int contractId, int status, Date dateFrom, Date dateTo, List<Integer> typeIds, boolean withPassword) throws BGException;
}
