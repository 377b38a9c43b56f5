/*
 * Formats and parses currency amounts for JSF components by handing both directions to the
 * session's locale bean, so display follows the user's locale.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;

import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;

@Named
@SessionScoped
public class CurrencyConverter implements Converter, Serializable {

    private static final long serialVersionUID = 7676496448185084869L;
    
    @Inject
    private LocaleBean localeBean;

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // Null is rendered as an empty string without reaching the locale bean.
        return value == null ? "" : localeBean.formatCurrency(value);
    }

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        // Input, including null or empty text, goes to parseCurrency unchecked.
        return localeBean.parseCurrency(value);
    }
}
