/*
 * Converts month values between text and java.time types for JSF, using the formats supplied by
 * the session's locale bean. Input is parsed through a chain of formats into a Date and then into
 * a LocalDate. Output accepts LocalDate, YearMonth, Date or Calendar and prints them with the
 * primary month format.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;

@Named
@SessionScoped
public class LocalMonthConverter implements Converter, Serializable {

    private static final long serialVersionUID = 666760418862653057L;

    @Inject
    private LocaleBean localeBean;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        Date date = parse(context, component, value);
        if(date == null) {
            return null;
        }
        // The Date is read in the system default zone, the same zone getAsString uses to build a
        // Date, so a value keeps its calendar day across the round trip.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Tries the first month format, then the second, the third and finally the full date format;
     * the first that parses wins, and null means none matched.
     */
    public Date parse(FacesContext context, UIComponent component, String value) {
        try {
            return localeBean.getMonthFormat().parse(value);
        } catch (ParseException ex) {
            try {
                return localeBean.getMonthFormat2().parse(value);
            } catch (ParseException ex1) {
                try {
                    return localeBean.getMonthFormat3().parse(value);
                } catch (ParseException ex2) {
                    try {
                        return localeBean.getDateFormat().parse(value);
                    } catch (ParseException e) {
                        return null;
                    }
                }
            }
        }
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // java.time values are first turned into a Date at midnight in the system zone, a
        // YearMonth on its first day, so they fall through to the Date branch below.
        if(value instanceof LocalDate)
            value = Date.from(((LocalDate) value).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
        else if(value instanceof YearMonth)
            value = Date.from(((YearMonth) value).atDay(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
        if (value instanceof Date) {
            return localeBean.getMonthFormat().format((Date) value);
        }
        if (value instanceof Calendar) {
            final Calendar calendar = (Calendar) value;
            return localeBean.getMonthFormat().format(calendar.getTime());
        }
        return null;
    }
}
