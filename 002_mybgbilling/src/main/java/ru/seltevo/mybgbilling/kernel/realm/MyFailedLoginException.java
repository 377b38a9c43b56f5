/*
 * Failed login that also carries an optional Principal and a contract id; KernelAuthenticationBean
 * passes a null identity and the id of the contract whose password did not match.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import java.security.Principal;

import javax.security.auth.login.FailedLoginException;

/**
 * Расширение стандартного сообщения об ошибке аутентификации пользователя,
 * позволяет добавить идентификатор клиента
 */
public class MyFailedLoginException
	extends FailedLoginException
{
	private final Principal identity;
	private final int contractId;

	public MyFailedLoginException( final Principal identity, final int contractId, final String msg )
	{
		super( msg );
		this.identity = identity;
		this.contractId = contractId;
	}

	public MyFailedLoginException( final Principal identity, final int contractId, final String msg, final Throwable cause )
	{
		super( msg );
		// The cause is attached only when one is given.
		if( cause != null )
		{
			initCause( cause );
		}
		this.identity = identity;
		this.contractId = contractId;
	}

	public Principal getIdentity()
	{
		return identity;
	}

	public int getContractId()
	{
		return contractId;
	}
}
