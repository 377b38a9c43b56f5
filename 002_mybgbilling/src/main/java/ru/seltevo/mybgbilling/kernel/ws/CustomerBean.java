/*
 * Session-scoped JSF bean holding the logged-in customer's contract and the data derived from it.
 * It also switches the session between a contract, its sub-contracts and its super contract. init
 * seeds state from session attributes, then populate rebuilds a chain of suppliers in which each
 * one reads the previous one: contract, then contractId, then module ids, the sub-contract list
 * and the customer title. The three switching methods each call populate and check their input.
 * They then log out, invalidate the session, log in again through loginBean and redirect to
 * index.xhtml. They are synchronized, so two switches on one bean never interleave.
 */
package ru.seltevo.mybgbilling.kernel.ws;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.utils.CommonUtils;
import ru.seltevo.mybgbilling.kernel.contract.ParameterBean;
import ru.seltevo.mybgbilling.kernel.realm.LoginBean;

@Named
@SessionScoped
@BGInjection
public class CustomerBean implements Serializable {

    private static final long serialVersionUID = -2055383156493331443L;

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private Configuration configuration;
    @Inject
    private ParameterBean parameterBean;

    @BGInject(module = false)
    private ContractService contractService;
    @BGInject(module = false)
    private ModuleService moduleService;

    /**
     * Id of the contract the customer stepped down from, or 0 when the session began on its own
     * contract. It is read when the sub-contract list is built and checked by goToSuperContract.
     */
    private int superContractId;

    private boolean passwordOnce;

    /**
     * Title used by getContract to search when no earlier contract is known; it is set only in
     * init, from the session contract.
     */
    private String name;

    /**
     * These suppliers are replaced together by populate. Before that, contract and contractId may
     * be the plain lambdas set in init.
     */
    private Supplier<Contract> contract;
    private Supplier<AtomicInteger> contractId;
    private Async<Set<Integer>> contractModuleIds;
    private Lazy<List<Contract>> subContractList;
    private Lazy<String> customerTitle;

    public int getSuperContractId() {
        return superContractId;
    }

    public boolean isPasswordOnce() {
        return passwordOnce;
    }

    public void setPasswordOnce(boolean passwordOnce) {
        this.passwordOnce = passwordOnce;
    }

    @PostConstruct
    void init(){
        logger.info("CustomerBean.init");
        FacesContext context = FacesContext.getCurrentInstance();
        // Passing true creates a session if the request has none, so session is never null here.
        HttpSession session = (HttpSession) context.getExternalContext().getSession(true);
        // The super-contract id is handed over once through the session: goToSubContract stores it
        // after re-login, and removing it here keeps a later bean in the same session from reading
        // it again.
        Integer superContractId = (Integer) session.getAttribute("mybgbilling.auth.superContractId");
        if (superContractId != null && superContractId > 0) {
            this.superContractId = superContractId;
            session.removeAttribute("mybgbilling.auth.superContractId");
        }
        // Use the contract stored in the session when available
        Contract contract = (Contract) session.getAttribute("mybgbilling.contract");
        if (contract != null) {
            this.name = contract.getTitle();
            // These temporary suppliers let populate read the session contract as its starting
            // point; populate replaces both right away.
            this.contract = () -> contract;
            this.contractId = () -> new AtomicInteger(contract.getId());
        }
        populate();
    }

    @PreDestroy
    void destroy(){}

    /**
     * Uses the current contract, if any, as the base for a fresh chain. A BGRuntimeException from
     * a failed earlier load is logged and the chain restarts with no contract, which makes
     * getContract search by name. The new lambdas read the fields themselves, not copies, so
     * contractId calls the new contract supplier and the module ids call the new contractId.
     */
    public void populate() {
        Contract oldContract = null;
        try {
            oldContract = contract != null ? contract.get() : null;
        } catch (BGRuntimeException ex) { // load error
            logger.error(ex.getMessage(), ex);
        }
        // An effectively final copy is required for capture by the lambda below.
        final var _oldContract = oldContract;
        contract = Async.of(() -> getContract(_oldContract));
        contractId = Async.of(() -> new AtomicInteger(contract.get().getId()));
        // A null reply from moduleService becomes an empty set, so callers get null only when
        // populate never ran.
        contractModuleIds = Async.of(() -> Optional.ofNullable(moduleService.contractModuleIds(contractId.get().get())).orElse(Collections.emptySet()));
        // superContractId is read when the list is first fetched. When it is set, the list holds
        // the super contract's sub-contracts; otherwise it holds those of the current contract.
        subContractList = Lazy.of(() -> contractService.contractSubList(superContractId > 0 ? superContractId : contractId.get().get(), -1, false));
        customerTitle = Lazy.of(() -> (String) configuration.get("content.kernel.customerTitle", () -> new Object[] {contract.get(), parameterBean.getFullContractParameterMap()}, null));
    }

    /**
     * With a known contract, reloads it by id and clears the password on the result; a null reply
     * keeps the old object. Without one, it searches for the title "^" + name + "$" on a one-item
     * page. It returns the first entry whose title equals name exactly, password cleared, or null
     * when none matches. A BGException in either branch is logged and gives back oldContract,
     * which is null in the search branch.
     */
    private Contract getContract(Contract oldContract) {
        try {
            if (oldContract != null) {
                // Fetch full contract info from the server
                Contract contract = contractService.contractGet(oldContract.getId());
                if (contract != null) {
                    contract.setPassword("");
                    return contract;
                }
                // Fallback: use the previous contract as-is
                return oldContract;
            } else {
                Holder<Page> pageHolder = new Holder<>();
                pageHolder.value = new Page(1, 1);

                List<Contract> contractList = contractService.contractList("^" + name + "$", null, -1, 0L, null, true, false, true, pageHolder);
                if (contractList != null && contractList.size() > 0) {
                    for (Contract contract : contractList) {
                        // Exact equality is checked again on what the search returns, instead of
                        // trusting the pattern match alone.
                        if (name.equals(contract.getTitle())) {
                            logger.info("Contract : " + contract);

                            contract.setPassword("");

                            return contract;
                        }
                    }
                }
            }
        } catch (BGException e) {
            logger.error(e.getMessage());
            return oldContract;
        }

        return null;
    }

    public Contract getContract() throws BGException {
        return contract.get();
    }

    /**
     * Reads through the contract supplier, not the cached AtomicInteger, so it reflects whatever
     * contract the current chain yields.
     */
    public int getContractId() throws BGException {
        return getContract().getId();
    }

    public Set<Integer> getContractModuleIds() {
        return contractModuleIds != null ? contractModuleIds.get() : null;
    }

    public AtomicInteger getContractIdRef() throws BGException {
        return contractId.get();
    }

    /**
     * The container logout comes first. A ServletException there is only logged, and the session
     * is still invalidated and the browser redirected.
     */
    public void logout() throws IOException {
        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext ec = context.getExternalContext();

        try {
            ((HttpServletRequest) ec.getRequest()).logout();
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
        }
        ec.invalidateSession();
        ec.redirect("index.xhtml");
    }

    public List<Contract> getSubContractList() throws BGException {
        return Utils.maskNull(subContractList.get());
    }

    public String getCustomerTitle() {
        return customerTitle.get();
    }

    /**
     * Only a customer caller may switch, and only to an id found in the current sub-contract list;
     * otherwise BGIllegalArgumentException is thrown. The super id carried over is the stored one
     * or, on the first step down, the current contract's id. Example: from contract 10 to its
     * child 11 stores 10, and a later switch from 11 to sibling 12 keeps 10.
     */
    public synchronized void goToSubContract(int contractId) throws BGException, IOException {
        if (!CommonUtils.isCustomer()) {
            throw new BGIllegalAccessException();
        }

        logger.info("goToSubContract");

        // Rebuilds the suppliers so the sub-contract check below reads fresh data.
        populate();

        int superContractId = this.superContractId > 0 ? this.superContractId : this.contract.get().getId();

        Contract subContract = null;

        for (Contract contract : getSubContractList()) {
            if (contract.getId() == contractId) {
                subContract = contract;

                break;
            }
        }

        if (subContract == null) {
            throw new BGIllegalArgumentException();
        }

        FacesContext context = FacesContext.getCurrentInstance();

        try {
            ((HttpServletRequest) context.getExternalContext().getRequest()).logout();
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
        }

        context.getExternalContext().invalidateSession();

        context = FacesContext.getCurrentInstance();

        // Opens the new session that receives the super id after login below.
        HttpSession session = (HttpSession) context.getExternalContext().getSession(true);

        LoginBean loginBean = context.getApplication().evaluateExpressionGet(context, "#{loginBean}", LoginBean.class);

        loginBean.setUsername(subContract.getTitle());
        // The password comes from the sub-contract list entry; the bean's own contract had its
        // password cleared.
        loginBean.setPassword(subContract.getPassword());

        try {
            loginBean.loginInternal();

            // Set only after loginInternal returns, so an IOException leaves the new session
            // without it. The next CustomerBean's init reads it and removes it.
            session.setAttribute("mybgbilling.auth.superContractId", superContractId);
        } catch (IOException e) {
            throw new BGException(e);
        } finally {
            try {
                ExternalContext ec = context.getExternalContext();
                ec.redirect("index.xhtml");
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Allowed only when a super id is stored and the current contract's superCid equals it.
     * Example: stored 10 and current contract 11 with superCid 10 passes, and contract 10 is
     * reloaded and logged in. superContractId is reset to 0, and no session attribute is written,
     * so the new session starts at the top contract.
     */
    public synchronized void goToSuperContract() throws BGException, IOException {
        if (!CommonUtils.isCustomer()) {
            throw new BGIllegalAccessException();
        }

        logger.info("goToSuperContract");

        populate();

        if (this.superContractId <= 0) {
            throw new BGIllegalArgumentException();
        }

        if (this.contract.get().getSuperCid() != this.superContractId) {
            throw new BGIllegalArgumentException();
        }

        int superContractId = this.superContractId;

        Contract superContract = contractService.contractGet(superContractId);

        if (superContract == null) {
            throw new BGException("Contract not found", "contract.not.found");
        }

        FacesContext context = FacesContext.getCurrentInstance();

        try {
            ((HttpServletRequest) context.getExternalContext().getRequest()).logout();
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
        }

        context.getExternalContext().invalidateSession();

        this.superContractId = 0;

        context = FacesContext.getCurrentInstance();

        LoginBean loginBean = context.getApplication().evaluateExpressionGet(context, "#{loginBean}", LoginBean.class);

        loginBean.setUsername(superContract.getTitle());
        loginBean.setPassword(superContract.getPassword());

        try {
            loginBean.loginInternal();
        } catch (IOException e) {
            throw new BGException(e);
        } finally {
            try {
                ExternalContext ec = context.getExternalContext();
                ec.redirect("index.xhtml");
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Logs in again as the current contract. The credentials come from a fresh contractGet,
     * because the copy held by this bean had its password cleared in getContract.
     */
    public synchronized void relogin() throws BGException, IOException {
        logger.info("relogin");

        populate();

        if (this.contract.get() == null) {
            throw new BGIllegalArgumentException();
        }

        Contract contract = contractService.contractGet(getContractId());

        if (contract == null) {
            throw new BGException("Contract not found", "contract.not.found");
        }

        FacesContext context = FacesContext.getCurrentInstance();

        try {
            ((HttpServletRequest) context.getExternalContext().getRequest()).logout();
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
        }

        context.getExternalContext().invalidateSession();

        context = FacesContext.getCurrentInstance();

        LoginBean loginBean = context.getApplication().evaluateExpressionGet(context, "#{loginBean}", LoginBean.class);

        loginBean.setUsername(contract.getTitle());
        loginBean.setPassword(contract.getPassword());

        try {
            loginBean.loginInternal();
        } catch (IOException e) {
            throw new BGException(e);
        } finally {
            try {
                ExternalContext ec = context.getExternalContext();
                ec.redirect("index.xhtml");
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

}
