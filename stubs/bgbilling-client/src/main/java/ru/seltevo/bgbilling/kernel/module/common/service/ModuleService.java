/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.module.common.service;

import jakarta.jws.WebService;
import java.util.List;
import java.util.Set;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

/** Modules of the server and of contracts. */
@WebService
public interface ModuleService {

    List<BGModule> moduleList() throws BGException;

    Set<Integer> contractModuleIds(int contractId) throws BGException;
}
