/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.oss.kernel.entity.common.bean.filter;

import java.util.Set;

public class FilterEntityAttrPhone extends FilterEntityAttr {

    private static final long serialVersionUID = 1L;

    public FilterEntityAttrPhone() {
    }

    public FilterEntityAttrPhone(Set<Integer> entitySpecAttrIds, String value, int mode) {
        super(entitySpecAttrIds, value, mode);
    }
}
