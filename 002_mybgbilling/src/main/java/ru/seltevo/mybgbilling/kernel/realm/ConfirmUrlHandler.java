/*
 * Observes every URL event in the session and enforces the confirmation step. While ConfirmBean's
 * flag is off, it reads the boolean contract parameter named by content.kernel.confirmParamId. It
 * redirects to confirm.xhtml when the parameter is missing or false, and otherwise sets the flag
 * so later events skip the service call.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import jakarta.enterprise.context.SessionScoped;
import jakarta.enterprise.event.Observes;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Serializable;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.UrlHandler;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;

@Named
@SessionScoped
@BGInjection
public class ConfirmUrlHandler
	implements Serializable
{
	@BGInject(module = false)
	private ContractService contractService;

	@Inject
	private Configuration configuration;

	private static final long serialVersionUID = -1776636284019648342L;

	@Inject
	protected ConfirmBean confirmBean;

	@Inject
	protected CustomerBean customerBean;

	public void handle( @Observes UrlHandler.UrlEvent e ) throws IOException, BGIllegalArgumentException, BGMessageException, BGIllegalAccessException, BGException
	{
		// Events already stopped by another handler are ignored.
		if( e.isStop() )
			return;

		if( !confirmBean.isConfirm() )
		{
			// With no setting or a negative id, confirmation is not enforced at all.
			Object obj = configuration.get( "content.kernel.confirmParamId" );
			if( obj == null )
				return;

			int pid = Utils.parseInt( obj.toString(), -1 );
			if( pid < 0 )
				return;

			EntityAttr param = contractService.contractParameterGet( customerBean.getContractId(), pid );
			// Assumes the configured parameter is boolean, as ConfirmBean requires; a missing
			// parameter counts as unconfirmed.
			if( param == null || !( (EntityAttrBoolean) param ).getValue() )
			{
				FacesContext context = FacesContext.getCurrentInstance();
				ExternalContext ec = context.getExternalContext();
				ec.redirect( "confirm.xhtml" );
			}
			else
			{
				confirmBean.setConfirm( true );
			}
		}
	}
}
