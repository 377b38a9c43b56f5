/*
 * Exposes the session's locale settings under the bean name locale by forwarding every call to the
 * session-scoped LocaleBean, so both beans read and change the same per-session state. A language
 * set here rebuilds the bundle and formats that LocaleBean hands out afterwards. Week-day lists,
 * day and month name formatters and the short currency format are reached only through LocaleBean
 * itself.
 */
package ru.seltevo.mybgbilling.kernel.navigation;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;

@Named
@SessionScoped
public class Locale implements Serializable {

	@Inject
	private LocaleBean localeBean;

	public java.util.Locale getLocale() {
		return localeBean.getLocale();
	}

	public String getLanguage() {
		return localeBean.getLanguage();
	}

	public void setLanguage(String language) {
		localeBean.setLanguage(language);
	}

	public DateFormat getDateFormat() {
		return localeBean.getDateFormat();
	}

	public DateFormat getMonthFormat() {
		return localeBean.getMonthFormat();
	}
	
	public DateFormat getMonthFormat2() {
		return localeBean.getMonthFormat2();
	}
	
	public DateFormat getMonthFormat3() {
		return localeBean.getMonthFormat3();
	}

	/**
	 * Returns the translated text, or the key itself when the bundle has no such entry.
	 */
	public String msg(String message) {
		return localeBean.msg(message);
	}
	
	public String msg(String key, String def) {
		return localeBean.msg(key, def);
	}

	public String getFormat(String key) {
		return localeBean.getFormat(key);
	}

	/**
	 * A missing key comes back as plain key text and the arguments are dropped.
	 */
	public String format(String key, Object arg) {
		return localeBean.format(key, arg);
	}

	public String format(String key, Object arg1, Object arg2) {
		return localeBean.format(key, arg1, arg2);
	}

	public String format(String key, Object arg1, Object arg2, Object arg3) {
		return localeBean.format(key, arg1, arg2, arg3);
	}

	public String format(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		return localeBean.format(key, arg1, arg2, arg3, arg4);
	}
	
	public String formatCurrency(Object value) {
		return localeBean.formatCurrency(value);
	}
	
	public BigDecimal parseCurrency(String value) {
		return localeBean.parseCurrency(value);
	}
}
