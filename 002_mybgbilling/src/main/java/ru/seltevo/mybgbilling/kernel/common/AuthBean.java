/*
 * Request-scoped bean that lets views test whether the HTTP session holds a "mybgbilling.contract"
 * attribute, the attribute the login filter checks. Both flags are computed once per request and
 * are always opposite.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.RequestScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletRequest;

import java.io.Serializable;

@Named
@RequestScoped
public class AuthBean
        implements Serializable
{
    private boolean customer;
    private boolean unauthCustomer;
    private HttpServletRequest request;

    @PostConstruct
    private void init()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        request = (HttpServletRequest) context.getExternalContext().getRequest();
        // The no-argument getSession() creates a session if none exists yet, so the check never
        // sees a null session.
        customer = request.getSession().getAttribute("mybgbilling.contract") != null;
        unauthCustomer = request.getSession().getAttribute("mybgbilling.contract") == null;
    }

    public boolean isCustomer()
    {
        return customer;
    }

    public boolean isUnauthCustomer()
    {
        return unauthCustomer;
    }
}
