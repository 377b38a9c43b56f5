/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;

/** Contract parameter groups and list items. */
@WebService
public interface ContractParameterService {

    List<ContractParameterGroup> contractParameterGroupList() throws BGException;

    List<ContractParameterListItem> contractParameterListItemList(int parameterId) throws BGException;
}
