/*
 * Drives a two-step plan-change wizard through the inherited step field. change loads the current
 * contract tariff record, verifies it belongs to the contract and moves to step 1.
 * setToTariffPlanId keeps a target only if it is currently valid in the record's tariff group and
 * then loads the allowed start dates. apply checks target, group and date again against fresh
 * data, submits the change, refreshes TariffBean and returns to step 0. Any failed check leaves an
 * error message and keeps the entered values.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class TariffChangeBean extends AbstractBean
{

	private static final long serialVersionUID = -4148494394138294418L;

	@Inject
	private TariffBean tariffBean;

	@BGInject( module = false )
	private ContractTariffService contractTariffService;

	@BGInject( module = false )
	private TariffService tariffService;

	/**
	 * Set by change. setToTariffPlanId and apply both read it, so change must run first.
	 */
	private ContractTariff fromContractTariff;
	private int toTariffPlanId;

	/**
	 * Holds the dates as strings for display. apply checks fromDate against the service's Date
	 * list, not against these strings.
	 */
	private List<String> availableDateList;
	private Date fromDate;

	public ContractTariff getFromContractTariff()
	{
		return fromContractTariff;
	}

	public int getToTariffPlanId()
	{
		return toTariffPlanId;
	}

	/**
	 * Zero means no valid target. It is stored when the group cannot be found or the plan is not
	 * in the group's current list.
	 */
	public void setToTariffPlanId( int toTariffPlanId ) throws BGException
	{
		this.toTariffPlanId = toTariffPlanId;

		TariffGroup tariffGroup = tariffService.tariffGroupGet( getTariffGroupId( fromContractTariff ) );
		if( tariffGroup == null )
		{
			this.toTariffPlanId = 0;
			return;
		}
		boolean ok = false;
		Date now = new Date();
		for( TariffGroupTariff tariffGroupTariff : tariffGroup.getPlanList() )
		{
			// A group entry counts when its start is null or not after now, and its end is null or
			// not before now. An entry whose start is tomorrow is rejected.
			if( tariffGroupTariff.getTariffPlanId() == toTariffPlanId &&
					(tariffGroupTariff.getDate1() == null || !tariffGroupTariff.getDate1().after( now )) &&
					(tariffGroupTariff.getDate2() == null || !tariffGroupTariff.getDate2().before( now )) )
			{
				ok = true;
			}
		}

		if( !ok )
		{
			this.toTariffPlanId = 0;
			return;
		}

		if( toTariffPlanId > 0 )
		{
			// A null list from the service is turned into an empty one before conversion.
			List<Date> availableDateList = Utils.maskNull( contractTariffService.contractTariffChangeAvailableDateList(
					getContractId(), tariffGroup.getId(), fromContractTariff.getTariffPlanId(), toTariffPlanId ) );
			this.availableDateList = dateListToStringList( availableDateList );
		}
	}

	public List<String> getAvailableDateList()
	{
		return availableDateList;
	}

	public Date getFromDate()
	{
		return fromDate;
	}

	public void setFromDate( Date date )
	{
		this.fromDate = date;
	}

	/**
	 * Переход на новый тарифный план
	 *
	 * @param contractTariffId идентификатор подключения с "текущим" (старым) тарифным планом
	 */
	public void change( int contractTariffId ) throws BGException
	{
		this.fromContractTariff = contractTariffService.contractTariffGet( contractTariffId );

		// Ownership is checked so a record id from another contract cannot be used.
		if( fromContractTariff == null || fromContractTariff.getContractId() != getContractId() )
		{
			addErrorMessage( null, "Данный тарифный план не найден на договоре." );
			return;
		}

		toTariffPlanId = 0;
		fromDate = null;
		// Сразу переходим ко второму шагу
		step = 1;
	}

	/**
	 * Применяет выбранные настройки
	 */
	public void apply() throws BGException
	{
		// Incomplete input sends the wizard back to step 0 without showing a message.
		if( this.fromContractTariff == null || toTariffPlanId <= 0 || fromDate == null )
		{
			step = 0;
			return;
		}

		// Reloads and then reads the allowed plans, which waits for the new data.
		tariffBean.populate();
		List<TariffPlan> tariffPlanList = tariffBean.getAvailableTariffPlanList( fromContractTariff );
		if( Utils.maskNull( tariffPlanList ).stream()
				.noneMatch( tariffPlan -> tariffPlan.getId() == toTariffPlanId ) )
		{
			addErrorMessage( null,
					"Извините, но Вы не можете перейти с текущего тарифа на выбранный." );
			return;
		}

		TariffGroup tariffGroup = tariffService.tariffGroupGet( getTariffGroupId( fromContractTariff ) );

		if( tariffGroup == null )
		{
			addErrorMessage( null,
					"Извините, но вы не можете сменить тариф. Тарифная группа не найдена." );
			return;
		}

		// The allowed dates are read again from the service, so a date that was offered earlier
		// but is no longer allowed is refused.
		List<Date> dateList = contractTariffService.contractTariffChangeAvailableDateList(
				getContractId(), tariffGroup.getId(), fromContractTariff.getTariffPlanId(),
				toTariffPlanId );

		// Dates are compared with TimeUtils.dateEqual rather than by exact instant.
		if( dateList.stream().noneMatch( date -> TimeUtils.dateEqual( date, fromDate ) ) )
		{
			addErrorMessage( null,
					"Извините, но Вы не можете перейти на новый тариф с выбранной даты." );
			return;
		}

		contractTariffService.contractTariffChangeByCustomer( getContractId(), tariffGroup.getId(),
				fromContractTariff.getId(), toTariffPlanId, fromDate );

		// Refreshes the tariff list after the change, then clears the wizard state so a new change
		// starts empty.
		tariffBean.populate();
		fromDate = null;
		toTariffPlanId = 0;
		step = 0;
	}

	/**
	 * Возвращает идентификатор тарифной группы из contractTariff,
	 * иначе из общей contractTariffGroup.
	 *
	 * Если не удается, то возвращает число меньше 1.
	 */
	private int getTariffGroupId( ContractTariff contractTariff ) throws BGException
	{
		// Returns the record's own group id when it is at least 1. Otherwise it uses the
		// contract-wide group when one exists, or else a value below 1.
		int tariffGroupId = contractTariff.getTariffGroupId();

		if( tariffGroupId < 1 )
		{
			ContractTariffGroup contractTariffGroup = contractTariffService.contractTariffGroupGet(
					contractTariff.getContractId() );
			if( contractTariffGroup != null )
			{
				tariffGroupId = contractTariffGroup.getTariffGroupId();
			}
		}

		return tariffGroupId;
	}
}
