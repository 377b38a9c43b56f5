/*
 * Signs a customer in by finding a contract through a text, phone or email contract parameter and
 * comparing the contract password. The login name is normalised by parameter type, used to search
 * contracts, and checked again against each active contract's own parameter value. Outcomes are an
 * AccountNotFoundException, a MyFailedLoginException carrying the contract id, or the contract
 * stored in the session as mybgbilling.contract.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import groovy.lang.Closure;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.ws.Holder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.CredentialException;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.Configuration.AuthenticationMode;
import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrText;

/**
 * Сервис авторизации заказчика.
 *
 */
@Named
@SessionScoped
@BGInjection
public class KernelAuthenticationBean
	implements AuthenticationBean, Serializable
{
	private static final long serialVersionUID = -2498601413588223544L;

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Supplies the username and password typed into the form.
	 */
	@Inject
	private LoginBean loginBean;

	/**
	 * Resolves the parameter id from the authentication mode to its definition, whose type chooses
	 * the search filter and the comparison.
	 */
	@BGInject( type = ContractParameterGroupAttr.class, module = false )
	private Directory<ContractParameterGroupAttr> contractParameterGroupAttrDirectory;

	@Override
	public void login( final HttpServletRequest request, final AuthenticationMode mode, final int moduleId ) throws BGException, LoginException, ServletException
	{
		// Every mode, including unknown ones, is handled by parameter lookup.
		switch( mode.getMode() )
		{
			case "textParam":
			case "phoneParam":
			case "emailParam":
			default:
				loginByParam( request, mode, moduleId );
				break;
		}
	}

	private void loginByParam( final HttpServletRequest request, final AuthenticationMode mode, final int moduleId ) throws BGException, LoginException, ServletException
	{
		ContractParameterGroupAttr parameterSpec = contractParameterGroupAttrDirectory.get( mode.getParameterId() );
		if( parameterSpec == null )
			throw new LoginException( "Cannot find parameter with type=" + mode.getParameterId() );
		String username = loginBean.getUsername();
		String password = loginBean.getPassword();
		logger.info( "authentication by " + parameterSpec.getTypeName() + " param " + username );
		final Date now = new Date();
		FacesContext context = FacesContext.getCurrentInstance();
		MySessionBean wsClientBean = MySessionBean.get( context );
		// The contract service comes from the session's client bean with id 0, not from injection.
		ContractService contractService = wsClientBean.getPort( ContractService.class, 0 );
		final List<FilterEntityAttr> entityFilter = new ArrayList<FilterEntityAttr>();
		switch( EntitySpecAttrType.getEntitySpecAttrType( parameterSpec.getType() ) )
		{
			case TEXT:
				// Each branch normalises the username and builds a search filter on this one
				// parameter id; the normalised value is also used in the exact check below.
				username = username.trim();
				entityFilter.add( new FilterEntityAttrText( Collections.singleton( parameterSpec.getId() ), username, 0 ) );
				break;
			case PHONE:
				// Phone numbers are reduced to their unformatted form first; the mode's optional
				// closure may then rewrite that value, for example to add a prefix, before search
				// and comparison.
				username = EntityAttrPhone.phoneUnformatted( username );
				@SuppressWarnings( "unchecked" )
				Closure<String> usernameClosure = mode.getUsername();
				if( usernameClosure != null )
				{
					username = usernameClosure.call( username );
				}
				logger.info( "authentication by phone " + username );
				entityFilter.add( new FilterEntityAttrPhone( Collections.singleton( parameterSpec.getId() ), username, 0 ) );
				break;
			case EMAIL:
				username = username.trim();
				entityFilter.add( new FilterEntityAttrEmail( Collections.singleton( parameterSpec.getId() ), username, 0 ) );
				break;
			default:
				throw new LoginException( "Cannot search parameter with type=" + mode.getParameterId() );
		}

		Contract contract = null;
		boolean authenticated = false;
		// The search uses Page(1, 10), so only contracts returned on that page are examined.
		List<Contract> contractList = contractService.contractList( null, null, -1, 0, entityFilter, true, false, false, new Holder<Page>( new Page( 1, 10 ) ) );
		if( contractList != null && contractList.size() > 0 )
		{
			for( Contract c : contractList )
			{
				// Contracts outside their date range at the moment of login are skipped.
				if( TimeUtils.dateInRange( now, c.getDateFrom(), c.getDateTo() ) )
				{
					final EntityAttr parameter = contractService.contractParameterGet( c.getId(), parameterSpec.getId() );
					if( parameter == null )
					{
						logger.error( "contract found but parameter is empty" );
						continue;
					}
					// Search results are checked again: text and email compare ignoring case, and
					// a phone must appear among the parameter's unformatted numbers.
					switch( EntitySpecAttrType.getEntitySpecAttrType( parameterSpec.getType() ) )
					{
						case TEXT:
							if( !username.equalsIgnoreCase( ( (EntityAttrText) parameter ).getValue() ) )
								continue;
							break;
						case PHONE:
							if( !( ( (EntityAttrPhone) parameter ).getUnformattedPhoneList() ).contains( username ) )
								continue;
							break;
						case EMAIL:
							final String uname = username;
							if( !( ( (EntityAttrEmail) parameter ).getAddressList() ).stream().anyMatch( a -> uname.equalsIgnoreCase( a ) ) )
								continue;
							break;
						default:
							throw new LoginException( "Cannot search parameter with type=" + mode.getParameterId() );
					}

					// Remembered even when the password fails, so the error can name a contract.
					// If two contracts match the phone and the first password differs, the loop
					// continues, the second succeeds and the loop stops; if none succeeds, the
					// last match is reported.
					contract = c;
					// A blank contract password never authenticates.
					if( !Utils.isBlankString( c.getPassword() ) && ( password.equals( c.getPassword() ) ) )
					{
						authenticated = true;
						break;
					}
				}
			}
		}

		if( contract == null )
			throw new AccountNotFoundException( "Contract not found" );

		if( !authenticated )
		{
			Exception ex = new CredentialException( "Contract password incorrect" );
			throw new MyFailedLoginException( null, contract.getId(), ex.getMessage(), ex );
		}

		// A filter closure rejects the contract only by returning Boolean.FALSE; null or any other
		// result accepts it.
		if( mode.getFilter() != null )
		{
			if( Boolean.FALSE.equals( mode.getFilter().call( contract ) ) )
				contract = null;
		}

		if( contract == null )
			throw new AccountNotFoundException( "Contract not found" );

		// The authenticated contract becomes the session's current customer contract.
		request.getSession().setAttribute( "mybgbilling.contract", contract );
	}

	@Override
	public void preprocess( HttpServletRequest request, AuthenticationMode mode, int moduleId, LoginBean loginBean )
	{
	}
}
