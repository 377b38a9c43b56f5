/*
 * Converts between text and java.util Date month values for JSF, using the formats of the
 * session's locale bean; parsing tries several formats in turn, while output always uses the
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
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;

@Named
@SessionScoped
public class MonthConverter implements Converter, Serializable {
    
    private static final long serialVersionUID = 666760418862653057L;
    
    @Inject
    private LocaleBean localeBean;
    
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        // Fallback order is primary month format, second, third, then the full date format; the
        // first success wins and null is returned when all fail.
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
        // Only Date and Calendar are formatted, a Calendar through its time instant; any other
        // type, java.time values included, gives null.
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
