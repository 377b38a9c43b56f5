/*
 * Backs a session-scoped bean that lists a contract's tariff plan entries and the plans each entry
 * may switch to. populate starts two Async loads: the entry list, and a map built by
 * computeAvailableTariffPlanMap. Getters block on those loads through get. cancel reverses a
 * pending plan replacement after checking that both the new and the replaced records belong to the
 * current contract, then reloads. The directories resolve plan and group ids to objects.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class TariffBean extends AbstractBean
{

	private static final long serialVersionUID = -772422196781196972L;

	private static final Logger logger = LogManager.getLogger();

	@BGInject( type = TariffPlan.class, module = false )
	private Directory<TariffPlan> tariffPlanDirectory;

	@BGInject( type = TariffGroup.class, module = false )
	private Directory<TariffGroup> tariffGroupDirectory;

	@BGInject( module = false )
	private ContractTariffService contractTariffService;

	/**
	 * Keyed by contract tariff record id. Each value is the list of plans that record may switch
	 * to.
	 */
	private Async<Map<Integer, List<TariffPlan>>> availableTariffPlanMap;
	private Async<List<ContractTariffEntry>> contractTariffEntryList;

	@Override
	protected void init() throws BGException
	{
		super.init();
		populate();
	}

	/**
	 * Возвращает тарифный план найденный по идентификатору
	 */
	public TariffPlan getTariffPlan( int id ) throws BGException
	{
		return tariffPlanDirectory.get( id );
	}

	/**
	 * Возвращает тарифную группу найденную по ее идентификатору
	 */
	public TariffGroup getTariffGroup( int id ) throws BGException
	{
		return tariffGroupDirectory.get( id );
	}

	@Deprecated
	public List<TariffPlan> getAvailableTariffPlanList( int contractTariffId ) throws BGException
	{
		// Uses the same key as the other overloads. An id missing from the map yields null, not an
		// empty list.
		return availableTariffPlanMap.get().get( contractTariffId );
	}

	/**
	 * Возвращает список тарифных планов на которые возможен переход для данной услуги
	 */
	public List<TariffPlan> getAvailableTariffPlanList( ContractTariffEntry contractTariffEntry ) throws BGException
	{
		return availableTariffPlanMap.get().get( contractTariffEntry.getId() );
	}

	public List<TariffPlan> getAvailableTariffPlanList( ContractTariff contractTariff ) throws BGException
	{
		// Returns null when the record id has no entry in the map.
		return availableTariffPlanMap.get().get( contractTariff.getId() );
	}

	/**
	 * Перезагружает данные
	 */
	public void populate() throws BGException
	{
		logger.info( "populate" );
		// Each call replaces both holders, so readers of an earlier holder keep the older data.
		contractTariffEntryList = Async.of( () -> reverse( contractTariffService.contractTariffEntryList( getContractId(), null, 0, 0 ) ) );
		availableTariffPlanMap = Async.of( this::computeAvailableTariffPlanMap );
	}

	/**
	 * Converts the service's map of record id to plan ids into record id to plan objects. For
	 * example, {7: [3, 99]}, where the directory knows plan 3 but not 99, becomes {7: [plan 3]}.
	 */
	private Map<Integer, List<TariffPlan>> computeAvailableTariffPlanMap() throws BGException
	{
		Map<Integer, List<TariffPlan>> availableTariffPlanMap = new HashMap<>();
		MapHolder<Integer, List<Integer>> mapHolder = contractTariffService.contractTariffChangeAvailableMap(
				getContractId() );

		Map<Integer, List<Integer>> map = mapHolder.getMap();
		for( Map.Entry<Integer, List<Integer>> e : map.entrySet() )
		{
			// The key is added even if every id is later skipped, so such a record maps to an
			// empty list.
			List<TariffPlan> list = availableTariffPlanMap.computeIfAbsent(
					e.getKey(), k -> new ArrayList<>() );
			for( Integer id : e.getValue() )
			{
				TariffPlan plan = tariffPlanDirectory.get( id );
				if( plan == null )
					continue;
				list.add( plan );
			}
		}

		return availableTariffPlanMap;
	}

	/**
	 * Возвращает список прикрепленных и открепленных тарифных планов
	 */
	public List<ContractTariffEntry> getContractTariffEntryList() throws BGException
	{
		return contractTariffEntryList.get();
	}

	/**
	 * Отменяет новый тарифный план
	 *
	 * @param contractTariffId идентификатор записи услуги по новому тарифному плану
	 */
	public void cancel( int contractTariffId ) throws BGException
	{
		// Rejects records that are missing or belong to a different contract before anything else
		// is checked.
		ContractTariff contractTariff = contractTariffService.contractTariffGet( contractTariffId );
		if( contractTariff == null || contractTariff.getContractId() != getContractId() )
		{
			addErrorMessage( null, "Данный тарифный план не найден на договоре." );
			return;
		}

		// Only a record that replaced an earlier one carries a positive predecessor id. Without
		// one, there is nothing to cancel back to.
		if( contractTariff.getReplacedFromContractTariffId() <= 0 )
		{
			addErrorMessage( null, "Данный тарифный план нельзя отменить." );
			return;
		}

		ContractTariff oldContractTariff = contractTariffService.contractTariffGet(
				contractTariff.getReplacedFromContractTariffId() );
		// The predecessor must also exist on this contract before the cancel request is sent.
		if( oldContractTariff != null && oldContractTariff.getContractId() == getContractId() )
		{
			contractTariffService.contractTariffCancelByCustomer(
					getContractId(), contractTariff.getId() );
			populate();
		}
		else
		{
			addErrorMessage( null,
					"Не найдена запись о предыдущем тарифе (contractTariffId="
							+ contractTariff.getReplacedFromContractTariffId() + ")." );
		}
	}

	public String getTariffPlanTitle( int tariffPlanId ) throws BGException
	{
		return getTariffPlanTitle( tariffPlanId, null );
	}

	/**
	 * Falls back to the given title when the plan id is unknown. The plan's isUseTitleInWeb flag
	 * decides which of its two title fields is returned.
	 */
	public String getTariffPlanTitle( int tariffPlanId, String title ) throws BGException
	{
		TariffPlan tariffPlan = tariffPlanDirectory.get( tariffPlanId );
		if( tariffPlan == null )
			return title;

		return tariffPlan.isUseTitleInWeb() ? tariffPlan.getTitle() : tariffPlan.getTitleWeb();
	}
}
