/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import ru.seltevo.common.model.IdTitle;

/** An item of a list parameter. */
public class ContractParameterListItem extends IdTitle {

    private static final long serialVersionUID = 1L;
}
