/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebService;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;

/** Inet services of contracts. */
@WebService
public interface InetServService {

    List<InetServ> searchInetServ(String login, String address, int contractId, int status, Date dateFrom, Date dateTo, List<Integer> typeIds, boolean withPassword) throws BGException;
}
