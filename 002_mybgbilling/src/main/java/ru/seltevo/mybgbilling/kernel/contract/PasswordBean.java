/*
 * Request-scoped bean behind the current contract's password-change form. changePassword checks
 * that the two new entries match. Unless the customer is in one-time password mode, it also checks
 * the old password against the contract loaded from ContractService. It then writes the new
 * password, clears that mode and repopulates the customer bean.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.RequestScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.validator.ValidatorException;
import jakarta.inject.Named;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;
import jakarta.validation.executable.ValidateOnExecution;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@RequestScoped
@BGInjection
public class PasswordBean extends AbstractBean {

    private static final Logger logger = LogManager.getLogger();

    @BGInject(module = false)
    private ContractService contractService;

    /**
     * Each of the three fields carries Bean Validation constraints: not null and at least one
     * character.
     */
    @NotNull
    @Size(min = 1)
    private String oldPassword;

    @NotNull
    @Size(min = 1)
    private String newPassword;

    @NotNull
    @Size(min = 1)
    private String newPassword2;

    /**
     * Overrides init with an empty body and does not call super.init.
     */
    @Override
    @PostConstruct
    protected void init() {
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        // Logs only the call, not the password.
        logger.info("setNewPassword");
        this.newPassword = newPassword;
    }

    public String getNewPassword2() {
        return newPassword2;
    }

    public void setNewPassword2(String newPassword2) {
        logger.info("setNewPassword2");
        this.newPassword2 = newPassword2;
    }

    @ValidateOnExecution
    public void changePassword() throws BGException {

        // By operator precedence this returns with no message in two cases: the old password is
        // blank outside one-time mode, or either new entry is blank. In one-time mode a blank old
        // password passes.
        if (Utils.isBlankString(oldPassword) && !customerBean.isPasswordOnce() || Utils.isBlankString(newPassword) || Utils.isBlankString(newPassword2))
            return;

        logger.info("changePassword");

        // A mismatch marks both new-password fields with the same error and changes nothing.
        if (!newPassword.equals(newPassword2)) {
            addErrorMessage("passwordForm:newPassword", "Пароли не совпадают!");
            addErrorMessage("passwordForm:newPassword2", "Пароли не совпадают!");
            return;
        }

        Contract contract = contractService.contractGet(getContractId());

        // Outside one-time mode the stored password must equal the entered old one exactly.
        if (!customerBean.isPasswordOnce() && !contract.getPassword().equals(oldPassword)) {
            addErrorMessage("passwordForm:oldPassword", "Неверно введен старый пароль!");
            return;
        }

        // After the return above, every path that reaches this line meets this condition.
        if (customerBean.isPasswordOnce() || contract.getPassword().equals(oldPassword)) {
            contractService.contractPasswordUpdate(getContractId(), newPassword, false);
            addInfoMessage(null, "Пароль успешно изменен!");
            // One-time mode is switched off before customerBean.populate, so the next change
            // requires the old password.
            customerBean.setPasswordOnce(false);
            customerBean.populate();
        }
    }

    public void validateOldPassword(FacesContext context, UIComponent component, Object value) throws ValidatorException {
        String oldPassword = (String) value;

        new FacesMessage(value + " " + context.getApplication().getResourceBundle(context, "msg").getObject("input.required"));
    }

}
