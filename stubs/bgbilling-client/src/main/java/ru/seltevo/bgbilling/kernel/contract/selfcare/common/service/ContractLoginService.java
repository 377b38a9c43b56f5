/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.selfcare.common.service;

import jakarta.jws.WebService;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.MapHolder;

/** The log of customer logins. */
@WebService
public interface ContractLoginService {

    void contractLoginLogAdd(int contractId, boolean success, String address, String sessionId, String login, String type, String comment) throws BGException;

    void contractLoginEvent(int contractId, MapHolder<String, String> params) throws BGException;
}
