/*
 * Maps configured authentication modes to their position in the configured mode list and back, so
 * a select component submits a plain index.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;

import ru.seltevo.mybgbilling.kernel.common.Configuration;

@Named @SessionScoped
public class AuthenticationModeConverter implements Converter, Serializable {

    private static final long serialVersionUID = 666760418862653057L;

    @Inject
    private Configuration configuration;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        try {
            // Parse or lookup failures fall back to the first mode; that fallback sits outside the
            // try, so an empty mode list still throws.
            int index = ru.seltevo.common.Utils.parseInt(value);
            return configuration.getAuthentication().getModes().get(index);
        } catch (Exception ex) {
            return configuration.getAuthentication().getModes().get(0);
        }
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // The index stays meaningful only while the mode order is the same between render and
        // submit.
        return String.valueOf(configuration.getAuthentication().getModes().indexOf(value));
    }
}
