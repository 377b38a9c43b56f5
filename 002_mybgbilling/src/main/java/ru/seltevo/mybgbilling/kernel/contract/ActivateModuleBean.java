/*
 * Request-scoped bean that runs a module's activation actions. It keeps only the contract actions
 * whose ids the configuration lists for the current module. Running an action and reading its
 * result go through the session-scoped AdditionalActionBean, so the result outlives this request.
 * finish clears that stored result and navigates to the module's menu page.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractActionResult;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.menu.MenuBean;
import ru.seltevo.mybgbilling.kernel.menu.MenuItem;

@Named
@RequestScoped
public class ActivateModuleBean extends AbstractBean {

    @Inject
    private Configuration configuration;

    @Inject
    private MenuBean menuBean;

    @Inject
    private AdditionalActionBean additionalActionBean;

    private List<AdditionalContractAction> activateActions;

    @Override
    protected void init() throws BGException {
        // A module without an entry in the configuration has no activation actions.
        List<Integer> activateModuleActions = configuration.getActivateModuleActions().getOrDefault(getModuleId(), List.of());

        // The filter keeps the server's order and drops configured ids the server did not return.
        // For example, configured [5, 7] and server actions 3 and 5 leave only action 5. It reads
        // the full list, because the other list in AdditionalActionBean excludes every activation
        // action.
        activateActions = additionalActionBean.getAllAdditionalContractActionList().stream()
                .filter(action -> activateModuleActions.contains(action.getId()))
                .collect(Collectors.toList());
    }

    public List<AdditionalContractAction> getActivateActions() {
        return activateActions;
    }

    public void invoke(int actionId) throws BGMessageException, BGException {
        additionalActionBean.invoke(actionId);
    }

    public AdditionalContractActionResult getResult() {
        return additionalActionBean.getResult();
    }

    /**
     * Clearing the result first means a later getResult returns null. When the module has no menu
     * item, the current page is left unchanged.
     */
    public void finish() {
        additionalActionBean.setResult(null);

        MenuItem menuItem = menuBean.getMenuItemForModule(getModuleId());
        if (menuItem != null) {
            navigationBean.setPage(menuItem.getPage(), menuItem.getModuleId(), menuItem.getSubPage());
        }
    }
}
