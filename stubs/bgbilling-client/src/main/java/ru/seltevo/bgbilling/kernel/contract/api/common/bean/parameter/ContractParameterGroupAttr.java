/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrType;

/** A contract parameter of a group, with its type and what the customer may do with it. */
public class ContractParameterGroupAttr extends IdTitle {

    private static final long serialVersionUID = 1L;

    private int type;
    private boolean customerRead;
    private boolean customerWrite;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCustomerRead() {
        return customerRead;
    }

    public void setCustomerRead(boolean customerRead) {
        this.customerRead = customerRead;
    }

    public boolean isCustomerWrite() {
        return customerWrite;
    }

    public void setCustomerWrite(boolean customerWrite) {
        this.customerWrite = customerWrite;
    }

    public String getTypeName() {
        return getTypeName(type);
    }

    /** The lower-case name of a parameter type code, e.g. 1 gives "text". */
    public static String getTypeName(int type) {
        EntitySpecAttrType attrType = EntitySpecAttrType.getEntitySpecAttrType(type);
        return attrType != null ? attrType.name().toLowerCase() : String.valueOf(type);
    }
}
