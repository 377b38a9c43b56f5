/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.module.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;

/** Services of the modules. */
@WebService
public interface ServiceService {

    /** The services of a module, of all modules when the id is 0. */
    List<Service> serviceList(int moduleId) throws BGException;
}
