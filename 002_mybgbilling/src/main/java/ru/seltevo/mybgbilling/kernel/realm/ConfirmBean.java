/*
 * Records, per session, that the customer confirmed, by setting a boolean contract parameter whose
 * id comes from content.kernel.confirmParamId. It works with ConfirmUrlHandler, which sends
 * unconfirmed customers to confirm.xhtml and sets this bean's flag once the parameter is already
 * true.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;

@Named
@SessionScoped
@BGInjection
public class ConfirmBean
	implements Serializable
{
	private static final long serialVersionUID = -2421257459318323205L;
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Session flag; confirm() does nothing until setConfirm(true) has been called.
	 */
	private boolean confirm = false;

	@BGInject(module = false)
	private ContractService contractService;

	@Inject
	private Configuration configuration;

	@Inject
	protected CustomerBean customerBean;

	@PostConstruct
	protected void init()
	{
		logger.info( "ConfirmBean - init" );
	}

	@PreDestroy
	private void destroy()
	{
	}

	/**
	 * Returns silently if the flag is off, the setting is absent or the id is not a non-negative
	 * number. Otherwise it writes true to the contract parameter and redirects to index.xhtml.
	 */
	public void confirm() throws IOException, BGException
	{
		if( !confirm )
			return;

		Object obj = configuration.get( "content.kernel.confirmParamId" );
		if( obj == null )
			return;

		// Unparsable values become -1 and are rejected by the check below.
		int pid = Utils.parseInt( obj.toString(), -1 );

		if( pid < 0 )
			return;

		EntityAttr param = contractService.contractParameterGet( customerBean.getContractId(), pid );
		// A contract without the parameter gets a new attribute built for this contract and
		// parameter id.
		if( param == null )
			param = EntityAttr.newInstance( 3, customerBean.getContractId(), pid );
		// Only boolean parameters are accepted; any other type is reported with the offending id.
		if( !( param instanceof EntityAttrBoolean ) )
		{
			throw new BGException( "Неверный тип параметра для content.kernel.confirmParamId = " + pid );
		}
		EntityAttrBoolean newParam = ( (EntityAttrBoolean) param );
		newParam.setValue( true );
		contractService.contractParameterUpdate( customerBean.getContractId(), newParam );

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();
		ec.redirect( "index.xhtml" );
	}

	public boolean isConfirm()
	{
		return confirm;
	}

	public void setConfirm( boolean confirm )
	{
		this.confirm = confirm;
	}
}
