/*
 * Backs a session-scoped page bean that shows a contract's status history and lets the customer
 * request a status change. populate rebuilds two Lazy holders, one for the status list and one for
 * the change parameters, and the service calls inside them run only when get is called.
 * setChangeDate adjusts the requested date to what those parameters allow. changeStatus makes the
 * request. If the service answers "confirm", the bean sets the changeStatusNeedConfirm flag, and
 * the page then calls confirmChangeStatus to repeat the request as confirmed or
 * noConfirmChangeStatus to drop it.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService.ContractStatusChangeParameters;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class StatusBean extends AbstractBean implements Serializable
{

	private static final Logger logger = LogManager.getLogger();
	
	@BGInject(module = false)
	private ContractStatusService contractStatusService;

	@BGInject(type = Status.class, module = false)
	private Directory<Status> statusDirectory;

	/**
	 * Both holders are replaced on every populate, so values read from an older holder are not
	 * reused.
	 */
	private Lazy<List<ContractStatus>> contractStatusList;
	private Lazy<ContractStatusChangeParameters> contractStatusChangeParameters;
	private Date changeDate;
	
	/**
	 * Holds the service's "message" entry from the last change call. setChangeDate and
	 * noConfirmChangeStatus reset it to null, and the change methods reset it to "".
	 */
	private String changeStatusMessage = "";
	private boolean changeStatusNeedConfirm = false;

	
	@Override
	protected void init() throws BGException
	{
		logger.info( "init()" );
		super.init();
		populate();
	}

	/**
	 * Looks the id up in the status directory and returns null when the directory has no entry for
	 * it.
	 */
	public String getStatusTitle( int id ) throws BGException
	{
		Status status = statusDirectory.get( id );
		
		if( status != null )
			return status.getTitle();
		return null;
	}

	public Date getChangeDate()
	{
		logger.info( "getChangeDate()" );
		return changeDate;
	}

	/**
	 * Adjusts the requested date by the first rule that applies. If the parameters give a single
	 * date, any earlier request is raised to it. Otherwise, if they give a non-empty date list, a
	 * request matching none of the list is replaced by its first element. Otherwise a request
	 * whose local calendar day is after today becomes null. A null request is stored unchanged.
	 */
	public void setChangeDate( Date changeDate ) throws BGException
	{
		logger.info( "setChangeDate( " + changeDate + " )" );
		if( changeDate != null )
		{
			ContractStatusChangeParameters params = getContractStatusChangeParameters();

			if( params.getDate() != null )
			{
				if( TimeUtils.dateBefore( changeDate, params.getDate() ) )
					changeDate = params.getDate();
			}
			else if( params.getDateList() != null && params.getDateList().size() > 0 )
			{
				// The parameter is reassigned below, so the lambda needs this effectively final
				// copy.
				Date changeDateTest = changeDate;
				if( params.getDateList().stream().noneMatch( date -> TimeUtils.dateEqual( date, changeDateTest ) ))
					changeDate = params.getDateList().get( 0 );
			}
			else
			{
				// Compares calendar days in the system time zone. A request later the same day is
				// kept, and one for tomorrow is cleared.
				if( changeDate.toInstant().atZone( ZoneId.systemDefault() ).toLocalDate().compareTo( LocalDate.now() ) > 0 )
					changeDate = null;
			}
		}
		
		this.changeDate = changeDate;
		
		// Editing the date drops any pending confirmation, so a confirm cannot be sent with a date
		// the service did not rule on.
		changeStatusNeedConfirm = false;
		changeStatusMessage = null;
	}

	public List<ContractStatus> getContractStatusList() throws BGException
	{
		return contractStatusList.get();
	}

	public ContractStatusChangeParameters getContractStatusChangeParameters() throws BGException
	{
		return contractStatusChangeParameters.get();
	}

	
	/**
	 * Refreshes the customer data first, then installs new suppliers that read the current
	 * contract id when they are evaluated.
	 */
	public void populate() throws BGException
	{
		logger.info( "populate()" );
		customerBean.populate();
		
		contractStatusList = Lazy.of( () -> reverse( contractStatusService.contractStatusList( getContractId(), null ) ) );
		contractStatusChangeParameters = Lazy.of( supEx( () -> contractStatusService.contractStatusChangeParametersGet( getContractId() ) ) );
	}

	/**
	 * Builds a status record that starts at the given date and has no end date. A null comment is
	 * replaced by a fixed default text.
	 */
	public void changeStatus( int status, Date date, String comment ) throws BGException
	{
		logger.debug( "changeStatus(" + status + ", " + date + ", " + comment + ")" );
		
		ContractStatus contractStatus = new ContractStatus();
		contractStatus.setContractId( getContractId() );
		contractStatus.setStatus( status );
		contractStatus.setDateFrom( date );
		contractStatus.setDateTo( null );
		contractStatus.setComment( (comment != null)?comment:"Изменено абонентом" );
		
		changeStatusNeedConfirm = false;
		changeStatusMessage = "";
		
		// The confirm flag was just set to false, so this first request is sent unconfirmed.
		MapHolder<String, String> answer = contractStatusService.contractStatusChange( getContractId(), contractStatus, true, changeStatusNeedConfirm );
		
		changeStatusMessage = answer.getMap().get( "message" );
		
		String result = answer.getMap().get( "result" );
		if( result != null )
		{
			// A "confirm" answer leaves changeDate in place so the page can offer confirmation
			// with the same values. Any other result clears the date.
			if( result.equals( "confirm" ) )
			{
				changeStatusNeedConfirm = true;
				populate();
				return;
			}
		}
		
		changeDate = null;
		populate();
	}

	/**
	 * Repeats the change request with the last argument set to true, so the service gets the
	 * confirmed form. The result entry is not examined.
	 */
	public void confirmChangeStatus( int status, Date date, String comment ) throws BGException
	{
		logger.info("confirmChangeStatus( ... )");
		
		ContractStatus contractStatus = new ContractStatus();
		contractStatus.setContractId( getContractId() );
		contractStatus.setStatus( status );
		contractStatus.setDateFrom( date );
		contractStatus.setDateTo( null );
		contractStatus.setComment( (comment != null)?comment:"Изменено абонентом" );
		
		changeStatusNeedConfirm = false;
		changeStatusMessage = "";
		
		MapHolder<String, String> answer = contractStatusService.contractStatusChange( getContractId(), contractStatus, true, true );
		
		changeStatusMessage = answer.getMap().get( "message" );
		changeDate = null;
		populate();
	}
	
	/**
	 * The arguments are not used. The method only discards the pending change and reloads.
	 */
	public void noConfirmChangeStatus( int status, Date date, String comment ) throws BGException
	{
		logger.info("noConfirmChangeStatus( ... )");
		changeStatusNeedConfirm = false;
		changeStatusMessage = null;
		changeDate = null;
		populate();
	}

	public String getChangeStatusMessage()
	{
		return changeStatusMessage;
	}

	public void setChangeStatusMessage( String changeStatusMessage )
	{
		this.changeStatusMessage = changeStatusMessage;
	}

	public boolean isChangeStatusNeedConfirm()
	{
		return changeStatusNeedConfirm;
	}

	public void setChangeStatusNeedConfirm( boolean changeStatusNeedConfirm )
	{
		this.changeStatusNeedConfirm = changeStatusNeedConfirm;
	}
	
}
