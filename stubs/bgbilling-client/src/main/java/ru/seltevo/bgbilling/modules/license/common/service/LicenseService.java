/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.license.common.service;

import jakarta.jws.WebService;
import java.util.List;
import java.util.Set;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.license.common.bean.Component;
import ru.seltevo.bgbilling.modules.license.common.bean.ConfirmedOrder;
import ru.seltevo.bgbilling.modules.license.common.bean.Copy;
import ru.seltevo.bgbilling.modules.license.common.bean.License;

/** Licensed products of a contract, their confirmed orders and the licences made from them. */
@WebService
public interface LicenseService {

    List<Copy> copyList(int contractId) throws BGException;

    /** Filter 0: orders not in a licence yet, 1: orders already in one, 2: all. */
    List<ConfirmedOrder> confirmedOrderList(int contractId, int copyId, int filter) throws BGException;

    List<License> licenseList(int contractId, int copyId) throws BGException;

    List<Component> licenseComponentList(int contractId, int licenseId) throws BGException;

    /** Each item of orderIds is one confirmed order row ("3,4"). */
    void licenseCreate(int contractId, int copyId, Set<String> orderIds, boolean notify) throws BGException;
}
