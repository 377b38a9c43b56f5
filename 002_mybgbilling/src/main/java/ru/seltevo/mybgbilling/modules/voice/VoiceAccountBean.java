/*
 * Session-scoped web bean that loads the current customer's voice accounts for a date range, looks
 * up account types in a directory, and holds the set of account ids the user picked. The picked
 * ids are trimmed to the ids in the last loaded list, so getVoiceAccountList must run before
 * setAccountIds.
 */
package ru.seltevo.mybgbilling.modules.voice;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccount;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccountType;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceAccountService;
import ru.seltevo.common.model.Period;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;

@Named
@SessionModuleScoped
@BGInjection
public class VoiceAccountBean {

	@BGInject
	private VoiceAccountService accountService;

	private List<VoiceAccount> accountList;

	@Inject
	private CustomerBean customerBean;

	private Supplier<Set<Integer>> accountIds;

	private VoiceAccount account;

	@BGInject( type = VoiceAccountType.class)
	private Directory<VoiceAccountType> accountTypeDirectory;



	public VoiceAccountBean() {
	}


	public List<VoiceAccount> getVoiceAccountList(Date dateFrom, Date dateTo) throws BGException {
		// Uses the contract id from customerBean, passes 0 as the second argument and wraps both
		// dates in a Period; the result is kept in accountList so that setAccountIds can check
		// against it.
		accountList = accountService.voiceAccountList(customerBean.getContractId(), 0, new Period(dateFrom, dateTo));
		return accountList;
	}

	public VoiceAccountType getVoiceAccountType(int id) throws BGException {

		return accountTypeDirectory.get(id);
	}

	public VoiceAccount getVoiceAccount() { return account; }

	/**
	 * Returns null until setAccountIds has been called.
	 */
	public Set<Integer> getAccountIds() {
		return accountIds != null ? accountIds.get() : null;
	}

	public void setAccountIds(Set<Integer> accountIds) {
		if (accountIds != null)
		{
			// retainAll changes the caller's set in place: {1, 2, 9} checked against loaded ids
			// {1, 2, 3} becomes {1, 2}.
			accountIds.retainAll(accountList.stream().map((a) -> a.getId()).collect(Collectors.toSet()));
		}
		// A null argument is stored as well, so getAccountIds then returns null and the selection
		// is cleared.
		this.accountIds = () -> accountIds;
	}

}
