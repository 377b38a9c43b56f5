/*
 * Converts between page text and month values for JSF inputs, using date formats from the injected
 * LocaleBean. Parsing tries several formats and turns the Date into a YearMonth in the system time
 * zone. Formatting accepts LocalDate, YearMonth, Date or Calendar and prints each with the first
 * month format.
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
public class YearMonthConverter implements Converter, Serializable {
    private static final long serialVersionUID = 666760418862653057L;

    /**
     * The session's locale settings supply every format used here.
     */
    @Inject
    private LocaleBean localeBean;

    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        Date date = parse(context, component, value);
        if(date == null) {
            return null;
        }
        // The instant is read in the system default zone, the same zone getAsString uses when it
        // builds a Date.
        return YearMonth.from(date.toInstant().atZone(ZoneId.systemDefault()));
    }

    /**
     * Tries the three month formats and then the full date format, in that order, and returns the
     * first successful parse. If all four fail the result is null, which getAsObject passes on as
     * null.
     */
    public Date parse(FacesContext context, UIComponent component, String value) {
        try {
            return localeBean.getMonthFormat().parse(value);
        } catch (ParseException ex) {
            try {
                return localeBean.getMonthFormat2().parse(value);
            } catch (ParseException ex2) {
                try {
                    return localeBean.getMonthFormat3().parse(value);
                } catch (ParseException ex3) {
                    try {
                        return localeBean.getDateFormat().parse(value);
                    } catch (ParseException e) {
                        return null;
                    }
                }
            }
        }
    }

    public String getAsString(FacesContext context, UIComponent component, Object value) {
        if(value instanceof LocalDate) {
            value = Date.from(((LocalDate) value).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
        } else if(value instanceof YearMonth) {
            value = Date.from(((YearMonth) value).atDay(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
        }

        if (value instanceof Date) {
            Date date = (Date) value;
            return localeBean.getMonthFormat().format(date);
        }
        if (value instanceof Calendar) {
            Calendar calendar = (Calendar) value;
            return localeBean.getMonthFormat().format(calendar.getTime());
        }
        // Null and any other type give null.
        return null;
    }
}
