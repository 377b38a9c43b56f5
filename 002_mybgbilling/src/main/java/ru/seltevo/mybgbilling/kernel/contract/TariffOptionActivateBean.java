/*
 * Collects the chosen tariff option, activation mode and bonus-payment flag from the page across
 * two steps, then passes them to TariffOptionBean. activate only moves to step 1. apply calls
 * TariffOptionBean.activate only while step is 1, and otherwise just resets to step 0.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class TariffOptionActivateBean extends AbstractBean
{
	@Inject
	private TariffOptionBean tariffOptionBean;

	private int tariffOptionId;
	private int tariffOptionActivateModeId;
	private boolean payWithBonuses;

	public int getTariffOptionId()
	{
		return tariffOptionId;
	}

	public void setTariffOptionId( int tariffOptionId )
	{
		this.tariffOptionId = tariffOptionId;
	}

	public int getTariffOptionActivateModeId()
	{
		return tariffOptionActivateModeId;
	}

	public void setTariffOptionActivateModeId( int tariffOptionActivateModeId )
	{
		this.tariffOptionActivateModeId = tariffOptionActivateModeId;
	}

	public boolean isPayWithBonuses()
	{
		return payWithBonuses;
	}

	public void setPayWithBonuses( boolean payWithBonuses )
	{
		this.payWithBonuses = payWithBonuses;
	}

	public void activate() throws BGException
	{
		// Сразу переходим ко второму шагу
		step = 1;
	}

	public void apply() throws BGException
	{
		// Blocks activation that did not go through activate first, for example a repeated submit
		// after the wizard has already returned to step 0.
		if( step != 1 )
		{
			step = 0;
			return;
		}

		tariffOptionBean.activate( tariffOptionId, tariffOptionActivateModeId, payWithBonuses );
		step = 0;
	}
}
