/*
 * Converts between text and a set of integers for JSF components, with Utils doing the parsing and
 * the printing in both directions.
 */
package ru.seltevo.mybgbilling.kernel.common.converters;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Named;

import java.io.Serializable;

import ru.seltevo.common.Utils;

@Named
@SessionScoped
public class IntegerSetConverter implements Converter, Serializable {

    public IntegerSetConverter() {
    }

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return Utils.toIntegerSet(value);
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // The value is cast only to Iterable, so any iterable of values is printed, not only a
        // set.
        return Utils.toString((Iterable<?>) value);
    }

}
