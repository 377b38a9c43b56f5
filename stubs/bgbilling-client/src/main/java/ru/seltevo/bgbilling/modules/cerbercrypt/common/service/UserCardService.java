/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.cerbercrypt.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.UserCard;

/** TV cards of contracts. */
@WebService
public interface UserCardService {

    List<UserCard> getUserCardList(int contractId, boolean closed) throws BGException;
}
