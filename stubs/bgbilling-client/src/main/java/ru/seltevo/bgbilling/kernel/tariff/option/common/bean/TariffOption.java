/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import java.util.List;
import ru.seltevo.common.model.IdTitle;

/** A tariff option and its activation modes. */
public class TariffOption extends IdTitle {

    private static final long serialVersionUID = 1L;

    private String description;
    private boolean enable;
    private List<TariffOptionActivateMode> activateModeList;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<TariffOptionActivateMode> getActivateModeList() {
        return activateModeList;
    }

    public void setActivateModeList(List<TariffOptionActivateMode> activateModeList) {
        this.activateModeList = activateModeList;
    }
}
