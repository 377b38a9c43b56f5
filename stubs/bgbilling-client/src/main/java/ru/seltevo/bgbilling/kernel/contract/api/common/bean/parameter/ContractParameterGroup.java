/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import java.util.List;
import ru.seltevo.common.model.IdTitle;

/** A group of contract parameters with the attributes it holds. */
public class ContractParameterGroup extends IdTitle {

    private static final long serialVersionUID = 1L;

    private List<ContractParameterGroupAttr> attributeList;

    public List<ContractParameterGroupAttr> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(List<ContractParameterGroupAttr> attributeList) {
        this.attributeList = attributeList;
    }
}
