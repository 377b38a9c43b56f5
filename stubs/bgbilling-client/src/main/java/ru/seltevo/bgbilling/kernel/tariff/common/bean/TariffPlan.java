/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A tariff plan of the directory. */
public class TariffPlan extends IdTitle {

    private static final long serialVersionUID = 1L;

    private String titleWeb;
    private boolean useTitleInWeb;

    public String getTitleWeb() {
        return titleWeb;
    }

    public void setTitleWeb(String titleWeb) {
        this.titleWeb = titleWeb;
    }

    public boolean isUseTitleInWeb() {
        return useTitleInWeb;
    }

    public void setUseTitleInWeb(boolean useTitleInWeb) {
        this.useTitleInWeb = useTitleInWeb;
    }
}
