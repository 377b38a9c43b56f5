/*
 * Holds one session's locale and everything built from it: the msg bundle, date, month and weekday
 * formatters, a week list, and a currency formatter and parser. init takes the locale from the
 * current request and setLanguage replaces it later; both run initLocale, which rebuilds every
 * derived field. Messages are looked up by key, and missing keys fall back to text instead of
 * failing.
 */
package ru.seltevo.mybgbilling.kernel.navigation;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.mybgbilling.kernel.common.Configuration;

/**
 * Managed bean с настройками локали пользователя: сообщения, форматы дат и валюты.
 */
@Named
@SessionScoped
public class LocaleBean implements Serializable {

	private static final long serialVersionUID = 3820581315416670507L;
	private static final Logger logger = LogManager.getLogger();

	@Inject
	private Configuration configuration;
	
	private java.util.Locale locale;
	private ResourceBundle msg;
	private DateFormat dateFormat;
	private DateFormat monthFormat;
	private DateFormat monthFormat2;
	private DateFormat monthFormat3;
	private DateTimeFormatter dayOfWeekFormat;
	private DateTimeFormatter monthNameFormat;
	private NumberFormat numberFormat;

	/**
	 * Both are picked in initLocale: a bundle pattern for the configured currency when one exists,
	 * otherwise the locale's standard currency format.
	 */
	private Function<String, BigDecimal> currencyParse;
	private Function<Object, String> currencyFormat;

	private List<IdTitle> week;

	@PostConstruct
	public void init() {
		FacesContext context = FacesContext.getCurrentInstance();
		locale = context.getExternalContext().getRequestLocale();
		initLocale(context);
	}

	private void initLocale(FacesContext context) {
		msg = context.getApplication().getResourceBundle(context, "msg");
		// LLLL is the standalone month name and MMMM the form used inside a date; they differ in
		// languages that decline month names.
		monthFormat = new SimpleDateFormat("LLLL yyyy", locale);
		monthFormat2 = new SimpleDateFormat("MMMM yyyy", locale);
		monthFormat3 = new SimpleDateFormat("MM.yyyy", locale);
		dateFormat = new SimpleDateFormat("dd.MM.yyyy", locale);
		dayOfWeekFormat = DateTimeFormatter.ofPattern("EEEE", locale);
		monthNameFormat = DateTimeFormatter.ofPattern("LLLL", locale);
		// The pattern under this key must begin with a number placeholder, because the parser
		// casts the first subformat to DecimalFormat.
		String key = "currency." + configuration.getCurrencyCode();
		if(msg.containsKey(key)) {
			String pattern = msg.getString(key);
			currencyFormat = value -> MessageFormat.format(pattern, value);
			MessageFormat messageFormat = new MessageFormat(pattern);
			// результат парсинга возвращать как BigDecimal
			DecimalFormat decimalFormat = (DecimalFormat)messageFormat.getFormats()[0];
			// Without this the number subformat returns Long or Double, the BigDecimal cast
			// throws, and every input would drop to the fallback.
			decimalFormat.setParseBigDecimal(true);
			// Input the pattern rejects, such as a bare 12,50, becomes 12.50 and goes to
			// Utils.parseBigDecimal with zero as the fallback value.
			currencyParse = s -> {
				try {
					// сначала пробуем распарсить по шаблону из ресурсов
					return (BigDecimal)messageFormat.parse(s)[0];
				} catch (Exception e) {
					// если не получилось, пробуем как десятичное число
					return Utils.parseBigDecimal(s.replace(',', '.'), BigDecimal.ZERO);
				}
			};
		} else {
			// The configured currency and at least two decimals are applied on top of the locale's
			// currency format.
			NumberFormat format = NumberFormat.getCurrencyInstance(getLocale());
			format.setCurrency(configuration.getCurrency());
			format.setMinimumFractionDigits(2);
			((DecimalFormat)format).setParseBigDecimal(true);
			currencyFormat = value -> format.format(value);
			currencyParse = s -> {
				try {
					// Text that does not match this currency format throws and takes the same
					// comma-to-dot fallback.
					return (BigDecimal)format.parseObject(s);
				} catch (Exception e) {
					return Utils.parseBigDecimal(s.replace(',', '.'), BigDecimal.ZERO);
				}
			};
		}
		week = new ArrayList<>();
		// day.plus wraps from Sunday to Monday, so six steps cover the whole week in locale order.
		// ISO values Monday=1..Sunday=7 are shifted to Sunday=1, Monday=2 through Saturday=7, as
		// in java.util.Calendar; a Monday-first locale gives ids 2,3,4,5,6,7,1.
		DayOfWeek day = WeekFields.of(getLocale()).getFirstDayOfWeek();
		String title = day.getDisplayName(TextStyle.FULL, getLocale());
		week.add(new IdTitle(day.getValue() == 7 ? 1 : day.getValue()+1, title));
		for(int i = 0; i < 6; i++) {
			day = day.plus(1L);
			title = day.getDisplayName(TextStyle.FULL, getLocale());
			week.add(new IdTitle(day.getValue() == 7 ? 1 : day.getValue()+1, title));
		}
		// Grouped number without a currency symbol, used by formatShortCurrency.
		numberFormat = NumberFormat.getNumberInstance(getLocale());
	}

	public java.util.Locale getLocale() {
		return locale;
	}

	public String getLanguage() {
		return locale.getLanguage();
	}

	public void setLanguage(String language) {
		// Only the language is kept, so a country from the request locale is lost. The view root
		// gets the locale before initLocale because getResourceBundle loads the bundle for the
		// view root's locale.
		this.locale = new java.util.Locale(language);
		FacesContext context = FacesContext.getCurrentInstance();
		context.getViewRoot().setLocale(locale);
		initLocale(context);
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public DateFormat getMonthFormat() {
		return monthFormat;
	}
	
	public DateFormat getMonthFormat2() {
		return monthFormat2;
	}
	
	public DateFormat getMonthFormat3() {
		return monthFormat3;
	}

	public String msg(String message) {
		if (msg.containsKey(message))
			return msg.getString(message);
		else
			return message;
	}
	
	/**
	 * def is tried as a key of its own before being returned as literal text.
	 */
	public String msg(String key, String def) {
		if (msg.containsKey(key))
			return msg.getString(key);
		else if (msg.containsKey(def))
			return msg.getString(def);
		else
			return def;
	}	
	
	public String getFormat(String key) {
		if (msg.containsKey(key))
			return msg.getString(key);
		// Unlike msg, a missing key yields null rather than the key.
		return null;
	}

	/**
	 * A new MessageFormat per call formats numbers and dates in the arguments for the session
	 * locale.
	 */
	public String format(String key, Object arg) {
		if (msg.containsKey(key)) {
			String pattern = msg.getString(key);
			return new MessageFormat(pattern, locale).format(new Object[]{arg});
		}
		return key;
	}

	public String format(String key, Object arg1, Object arg2) {
		if (msg.containsKey(key)) {
			String pattern = msg.getString(key);
			return new MessageFormat(pattern, locale).format(new Object[]{arg1, arg2});
		}
		return key;
	}

	public String format(String key, Object arg1, Object arg2, Object arg3) {
		if (msg.containsKey(key)) {
			String pattern = msg.getString(key);
			return new MessageFormat(pattern, locale).format(new Object[]{arg1, arg2, arg3});
		}
		return key;
	}

	public String format(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		if (msg.containsKey(key)) {
			String pattern = msg.getString(key);
			return new MessageFormat(pattern, locale).format(new Object[]{arg1, arg2, arg3, arg4});
		}
		return key;
	}

	public String formatCurrency(Object value) {
		return currencyFormat.apply(value);
	}

	public String formatShortCurrency(Object value) {
		return numberFormat.format(value);
	}

	public BigDecimal parseCurrency(String value) {
		return currencyParse.apply(value);
	}

	public List<IdTitle> getWeek() {
		return week;
	}

	public DateTimeFormatter getDayOfWeekFormat() {
		return dayOfWeekFormat;
	}

	/**
	 * Standalone entry point printing a long with a grouping pattern.
	 */
	public static void main(String[] args) {
		System.out.println(MessageFormat.format("{0,number,#,##0}", 123123123456789L));
	}

	public DateTimeFormatter getMonthNameFormat() {
		return monthNameFormat;
	}
}
