/*
 * Session-scoped bean that loads the phone session report (ReportSession) for the accounts, dates
 * and page held in PhoneBean. It then rewrites each row so its combined from_to attribute is also
 * available as separate from and to attributes. Its page supplier is replaced after each request
 * with one derived from the report's paging attributes.
 */
package ru.seltevo.mybgbilling.modules.phone;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Set;
import java.util.function.Supplier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.common.utils.Utils;
import ru.seltevo.mybgbilling.kernel.common.utils.XmlUtils;

@Named
@SessionModuleScoped
@BGInjection
public class PhoneSessionBean extends AbstractBean implements Serializable {
    private static final long serialVersionUID = 1540623437095557110L;

    @Inject
    private PhoneBean phoneBean;

    @Inject
    private transient MyApplicationBean.HttpRequest httpRequest;

    private Supplier<Page> page = Lazy.of(() -> new Page(1, 15));

    private Supplier<Document> sessions;

    @Override
    protected void init() throws BGException {
        super.init();
    }

    public Page getPage() {
        return page.get();
    }

    public void populate(
    ) throws BGException {
        final Set<Integer> clientItemIds = phoneBean.getAccountIds();
        // This local page hides the field: the request uses the current page, and the field is
        // replaced at the end of this method.
        final Page page = getPage();
        final LocalDate dateFrom = phoneBean.getDateFrom();
        final LocalDate dateTo = phoneBean.getDateTo();

        sessions = Async.of(() -> {
            final Document doc = httpRequest.requestXml("phone", getModuleId(), "ReportSession", getContractId(),
                    "items", Utils.toString(clientItemIds),
                    "date1", dateFrom,
                    "date2", dateTo,
                    "pageIndex", page.getPageIndex(),
                    "pageSize", page.getPageSize());

            // split "from / to" into separate attributes
            for (Element e : XmlUtils.selectElements(doc, "/data/table/data/row")) {
                String fromTo = e.getAttribute("from_to");
                // For example, "A / B" sets from=A and to=B. A value without '/' sets only from,
                // to the whole value, and with more parts only the first two are used.
                String[] parts = fromTo.split("\\s*/\\s*");
                if (parts.length > 1) {
                    e.setAttribute("from", parts[0]);
                    e.setAttribute("to", parts[1]);
                } else {
                    e.setAttribute("from", fromTo);
                }
            }
            return doc;
        });
        this.page = phoneBean.getPage(sessions, page);
    }

    public Document getSessions() {
        // Null until populate has run.
        return sessions != null ? sessions.get() : null;
    }
}
