/*
 * Shows zero as a blank field and reads input as a long, giving 0L as the fallback to the shared
 * parser.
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
public class ZeroConverter implements Converter, Serializable {
    private static final long serialVersionUID = -4476115939239103521L;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return ru.seltevo.common.Utils.parseLong(value, 0L);
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // A non-Number value fails this cast. longValue truncates, so 0.4 also prints as empty
        // while 15 prints "15".
        Number number = (Number) value;
        if (number == null || number.longValue() == 0L) {
            return "";
        }
        return number.toString();
    }

}
