package ru.seltevo.mybgbilling.dyn;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;

/** Test build only: a named bean compiled from WEB-INF/dyn when the site deploys. */
@Named
@RequestScoped
public class DynTestBean {

    @Inject
    private CustomerBean customerBean;

    /**
     * Shows "dyn " followed by the title of the current customer's contract, so a test can tell
     * this bean was compiled and injected.
     */
    public String getValue() throws BGException {
        return "dyn " + customerBean.getContract().getTitle();
    }
}
