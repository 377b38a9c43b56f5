/* Billing server stand-in: one page of a list, as the paged services answer. */
package billingstub;

import java.util.List;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

final class Paging {

    private Paging() {
    }

    /** The asked page of the items (a missing page or size gives all), with the record count filled in. */
    static <T> Result<T> of(List<T> items, Page asked) {
        Page page = new Page(asked != null && asked.getPageIndex() > 0 ? asked.getPageIndex() : 1,
                asked != null && asked.getPageSize() > 0 ? asked.getPageSize() : Math.max(1, items.size()));
        page.setRecordCount(items.size());
        int from = Math.min(items.size(), (page.getPageIndex() - 1) * page.getPageSize());
        return new Result<>(items.subList(from, Math.min(items.size(), from + page.getPageSize())), page);
    }
}
