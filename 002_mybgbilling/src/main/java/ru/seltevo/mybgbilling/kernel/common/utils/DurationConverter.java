/*
 * Renders numeric durations as display text through the shared formatSessionTime helper.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Named;

import java.io.Serializable;

@Named
@SessionScoped
public class DurationConverter implements Converter, Serializable {

    private static final long serialVersionUID = 3027910258140139208L;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        if(value == null)
            return null;

        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        String result = null;
        // Any Number is accepted and truncated by intValue, so 90.7 becomes 90 and a long beyond
        // int range wraps; null and non-numbers render as null.
        if(value instanceof Number)
            result = ru.seltevo.common.Utils.formatSessionTime(((Number)value).intValue());
        return result;
    }
}
