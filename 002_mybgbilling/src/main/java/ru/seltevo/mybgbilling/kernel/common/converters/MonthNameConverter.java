/*
 * Converts between java.time.Month and its name for JSF components. It uses the month-name format
 * held by the session's LocaleBean, so names follow the user's locale, and it also accepts month
 * numbers on input.
 */
package ru.seltevo.mybgbilling.kernel.common.converters;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.Month;

import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;

@Named
@SessionScoped
public class MonthNameConverter implements Converter, Serializable {

    private static final long serialVersionUID = 2539677503676355954L;

    @Inject
    private LocaleBean localeBean;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        try {
            // Any failure of the localized parse falls through to numbers: "1" gives JANUARY, "12"
            // gives DECEMBER, and "0" or "13" give null.
            return localeBean.getMonthNameFormat().parse(value, Month::from);
        } catch (Exception e) {
            // запасной вариант: номер месяца 1..12
            int v = Utils.parseInt(value);
            return v > 0 && v <= 12 ? Month.of(v) : null;
        }
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // No value gives an empty string; only Month values are accepted, any other type fails the cast here.
        return value == null ? "" : format((Month) value);
    }

    /**
     * Formats with the session's month-name format; getAsString also goes through this method.
     */
    public String format(Month month) {
        return localeBean.getMonthNameFormat().format(month);
    }
}
