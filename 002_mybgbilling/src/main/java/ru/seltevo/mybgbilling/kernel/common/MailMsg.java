/*
 * Builds a MIME message and sends it over SMTP with Jakarta Mail. Each public sendMessage overload
 * passes send a lambda that fills the body, either a prepared Multipart or UTF-8 plain text. send
 * copies the non-blank host, port and sender keys of setup into the Session properties, parses the
 * recipients, sets the headers, and then sends with or without a login. Any MessagingException,
 * including a bad recipient address, leaves as a BGException with the same message.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

/**
 * A mail sent through the SMTP server of the site's settings (mybgbilling-conf.groovy): the Jakarta
 * Mail properties mail.smtp.host, mail.smtp.port and mail.from, and mail.smtp.user with
 * mail.smtp.password when the server wants a login.
 */
public class MailMsg
{
	/**
	 * Only these keys go into the Session properties; the user and password are read from setup
	 * again at send time and never put there.
	 */
	private static final String[] KEYS = { "mail.smtp.host", "mail.smtp.port", "mail.from" };

	private final ParameterMap setup;

	public MailMsg( ParameterMap setup )
	{
		this.setup = setup;
	}

	public void sendMessage( String to, String subject, Multipart content )
		throws BGException
	{
		send( to, subject, message -> message.setContent( content ) );
	}

	public void sendMessage( String to, String subject, String text )
		throws BGException
	{
		send( to, subject, message -> message.setText( text, "UTF-8" ) );
	}

	/**
	 * Lets each overload supply only the body step while send keeps the shared header and
	 * transport steps. It is its own interface because the lambda must be able to throw
	 * MessagingException.
	 */
	private interface Content
	{
		void set( MimeMessage message )
			throws MessagingException;
	}

	/**
	 * "to" holds the addresses separated by ";" (a trailing one is allowed).
	 */
	private void send( String to, String subject, Content content )
		throws BGException
	{
		Properties properties = new Properties();
		// A missing or blank value leaves its key out, so Jakarta Mail uses its own default for
		// that property.
		for (String key : KEYS)
		{
			String value = setup.get( key );
			if (Utils.notBlankString( value ))
				properties.put( key, value );
		}

		try
		{
			List<InternetAddress> recipients = new ArrayList<>();
			for (String address : to.split( ";" ))
				if (Utils.notBlankString( address ))
					recipients.addAll( List.of( InternetAddress.parse( address.trim() ) ) );

			MimeMessage message = new MimeMessage( Session.getInstance( properties ) );
			// With no argument, setFrom takes the sender from the session's mail.from property,
			// which is why that key is in KEYS.
			message.setFrom();
			message.setRecipients( Message.RecipientType.TO, recipients.toArray( new InternetAddress[0] ) );
			message.setSubject( subject, "UTF-8" );
			message.setSentDate( new Date() );
			content.set( message );

			// A non-blank user selects the authenticating form of Transport.send with the
			// configured password; otherwise the message goes without a login.
			String user = setup.get( "mail.smtp.user" );
			if (Utils.notBlankString( user ))
				Transport.send( message, user, setup.get( "mail.smtp.password" ) );
			else
				Transport.send( message );
		}
		catch (MessagingException e)
		{
			// An AddressException from a malformed recipient is a MessagingException too and ends
			// up here.
			throw new BGException( e.getMessage(), e );
		}
	}
}
