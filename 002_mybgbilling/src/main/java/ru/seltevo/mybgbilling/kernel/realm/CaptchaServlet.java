/*
 * Serves a PNG captcha image at /captcha for the login and password reset forms. It stores the
 * rendered captcha value in the HTTP session under the type plus ".captcha.value", for example
 * login.captcha.value, where the form handling can check it. A missing or unknown type yields an
 * empty response.
 */
package ru.seltevo.mybgbilling.kernel.realm;

import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.CaptchaRenderer;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;

@WebServlet( "/captcha" )
public class CaptchaServlet extends HttpServlet
{
	private static final long serialVersionUID = 7513003147334086949L;

	@Inject
	private Instance<MyApplicationBean> application;

	@Override
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		CaptchaRenderer captchaRenderer = application.get().getCaptchaRenderer();
		try
		{
			// The type selects both whether an image is drawn and which session key receives its
			// value.
			String type = request.getParameter( "type" );
			if( Utils.isBlankString( type ) )
				return;

			switch( type )
			{
				case "login":
				case "passwordReset":
					// Set before the image is written, which may commit the response.
					response.setContentType( "image/png" );
					response.setHeader( "Cache-Control", "private, no-store, no-cache, must-revalidate" );
					response.setHeader( "Pragma", "no-cache" );
					String captcha = captchaRenderer.render( response.getOutputStream(), false );
					// Creates the session if needed, so the value can be checked later; each
					// request replaces the previous value for that type.
					request.getSession( true ).setAttribute( type + ".captcha.value", captcha );
					break;
				default:
					return;
			}
		}
		catch( BGException e )
		{
			// Renderer failures are wrapped so the container treats them as servlet errors.
			throw new ServletException( e );
		}
	}
}
