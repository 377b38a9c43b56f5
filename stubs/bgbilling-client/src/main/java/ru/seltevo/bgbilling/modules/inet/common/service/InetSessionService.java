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

/** Inet sessions. */
@WebService
@XmlSeeAlso(InetSessionLog.class)
public interface InetSessionService {

    Result<InetSessionLog> inetSessionAliveList(Set<Integer> contractIds, Set<Integer> servIds, Date dateFrom, Date dateTo, String address, String login, Set<Integer> trafficTypeIds, Integer status, Page page) throws BGException;
}
