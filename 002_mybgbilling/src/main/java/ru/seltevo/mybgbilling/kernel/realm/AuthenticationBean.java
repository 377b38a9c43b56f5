/*
 * Contract for signing a customer in. It takes an authentication mode and a subsystem id; the
 * kernel implementation leaves preprocess empty.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import javax.security.auth.login.LoginException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.mybgbilling.kernel.common.Configuration.AuthenticationMode;

/**
 * Сервис авторизации заказчика.
 */
public interface AuthenticationBean
{
	/**
	 * Authenticates the request and signals failure by throwing; the kernel implementation stores
	 * the contract in the session on success.
	 */
	void login( HttpServletRequest request, AuthenticationMode mode, int subsystemId ) throws BGException, LoginException, ServletException;

	void preprocess( HttpServletRequest request, AuthenticationMode mode, int subsystemId, LoginBean loginBean );
}
