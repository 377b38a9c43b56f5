/*
 * Turns IP addresses held either as raw byte arrays or as IpAddress objects into display text for
 * JSF output.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Named;

import java.io.Serializable;

import ru.seltevo.common.inet.IpAddress;

@Named
@SessionScoped
public class IpAddressConverter implements Converter, Serializable {

    private static final long serialVersionUID = -70016406934744028L;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        String result = null;
        // Raw bytes go through the static IpAddress.toString and IpAddress objects through their
        // own toString; any other type, including null, yields null.
        if(value instanceof byte[])
            result = IpAddress.toString((byte[])value);
        else if(value instanceof IpAddress)
            result = value.toString();

        return result;
    }
}
