/*
 * Session-scoped bean that lists and runs a contract's additional script actions. Each service
 * call gets the current request's parameters plus the client address. populate rebuilds two
 * suppliers: a fetch of all actions, and a view of them without any action configured as an
 * activation action for any module. Running an action stores its result for getResult. Afterwards
 * the customer, current balance and menu are refreshed, and then the action lists are refreshed,
 * whether or not the action succeeded.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractActionResult;
import ru.seltevo.bgbilling.kernel.contract.script.common.service.ContractScriptService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.menu.MenuBean;

@Named
@SessionScoped
@BGInjection
public class AdditionalActionBean extends AbstractBean {

    @Inject
    private MyApplicationBean application;

    @Inject
    private Configuration configuration;

    @BGInject(module = false)
    private ContractScriptService contractScriptService;

    @Inject
    private Instance<MenuBean> menuBean;

    @Inject
    private BalanceBean balanceBean;

    /**
     * Both suppliers are replaced on every populate call, so the lists reflect the request
     * parameters and the contract id at the time they are evaluated.
     */
    private Supplier<List<AdditionalContractAction>> allAdditionalContractActionList;
    private Supplier<List<AdditionalContractAction>> additionalContractActionList;
    private AdditionalContractActionResult additionalActionResult;

    @Override
    protected void init() throws BGException {
        super.init();
        populate();
    }

    public void populate() {
        HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
        final String remoteAddr = application.getRemoteAddr(request);
        // Parameters named with a "javax." prefix and parameters with no value are dropped, and
        // only the first value is kept. For example, ?a=1&a=2 gives a=1.
        final Map<String, String> params = request.getParameterMap().entrySet().stream()
                .filter(e -> !(e.getKey().startsWith("javax.") || e.getValue() == null || e.getValue().length == 0))
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()[0]));
        // Written after the request parameters, so it overrides any request parameter that is also
        // named "remoteAddr".
        params.put("remoteAddr", remoteAddr);

        // The union of activation ids across all modules; these actions belong to
        // ActivateModuleBean and are hidden from the ordinary list.
        Set<Integer> activateActions = configuration.getActivateModuleActions().values().stream()
                .flatMap(list -> list.stream()).collect(Collectors.toSet());

        // params is captured now, but getContractId() is only read when the supplier runs.
        allAdditionalContractActionList = Async.of(() -> Utils.maskNull(contractScriptService.additionalContractActionList(getContractId(), true, new MapHolder(params))));
        // The filter runs on the first get and reuses the full list, so the actions are not
        // fetched a second time.
        additionalContractActionList = Lazy.of(() -> allAdditionalContractActionList.get().stream()
                .filter(action -> !activateActions.contains(action.getId()))
                .collect(Collectors.toList()));
    }

    public List<AdditionalContractAction> getAdditionalContractActionList() throws BGException {
        return additionalContractActionList.get();
    }

    public List<AdditionalContractAction> getAllAdditionalContractActionList() throws BGException {
        return allAdditionalContractActionList.get();
    }

    /**
     * The outer finally refreshes the dependent beans even when the action throws. The inner
     * finally rebuilds the action lists even when one of those refreshes fails. An exception
     * thrown in a finally block replaces the one already propagating.
     */
    public AdditionalContractActionResult additionalContractActionInvoke(int actionId) throws BGMessageException, BGException {
        try {
            HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
            final String remoteAddr = application.getRemoteAddr(request);
            final Map<String, String> params = request.getParameterMap().entrySet().stream()
                    .filter(e -> !(e.getKey().startsWith("javax.") || e.getValue() == null || e.getValue().length == 0))
                    .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()[0]));
            params.put("remoteAddr", remoteAddr);

            return contractScriptService.additionalContractActionInvoke(getContractId(), actionId, true, new MapHolder(params));

        } finally {

            try {
                customerBean.populate();
                balanceBean.populateCurrentContractBalance();

                // menuBean is an Instance, so the MenuBean is looked up only at this point.
                menuBean.get().reloadMenu();

            } finally {
                populate();
            }
        }
    }

    public void invoke(int actionId) throws BGMessageException, BGException {
        // If the call throws, no assignment happens and the previous result stays in place.
        additionalActionResult = additionalContractActionInvoke(actionId);
    }

    public AdditionalContractActionResult getResult() {
        return additionalActionResult;
    }

    public void setResult(AdditionalContractActionResult additionalActionResult) {
        this.additionalActionResult = additionalActionResult;
    }
}
