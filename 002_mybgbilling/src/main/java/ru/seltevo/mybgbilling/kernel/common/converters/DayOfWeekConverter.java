/*
 * Converts between java.time.DayOfWeek and its text for JSF components. It uses the day-of-week
 * format held by the session's LocaleBean, so names follow the user's locale, and it also accepts
 * plain day numbers on input.
 */
package ru.seltevo.mybgbilling.kernel.common.converters;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.DayOfWeek;

import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;

@Named
@SessionScoped
public class DayOfWeekConverter implements Converter, Serializable {

    private static final long serialVersionUID = -6837209676053174997L;

    @Inject
    private LocaleBean localeBean;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        try {
            // Any failure of the localized parse falls through to numbers: "1" gives MONDAY, "7"
            // gives SUNDAY, and "0" or "8" give null.
            return localeBean.getDayOfWeekFormat().parse(value, DayOfWeek::from);
        } catch (Exception e) {
            // запасной вариант: номер дня недели 1..7
            int v = Utils.parseInt(value);
            return v > 0 && v <= 7 ? DayOfWeek.of(v) : null;
        }
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // No value gives an empty string; only DayOfWeek values are accepted, any other type fails the cast here.
        return value == null ? "" : format((DayOfWeek) value);
    }

    /**
     * Formats with the session's day-of-week format; getAsString also goes through this method.
     */
    public String format(DayOfWeek dayOfWeek) {
        return localeBean.getDayOfWeekFormat().format(dayOfWeek);
    }
}
