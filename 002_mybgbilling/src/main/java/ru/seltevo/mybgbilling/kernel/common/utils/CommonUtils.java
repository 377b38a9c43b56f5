package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.faces.context.FacesContext;
import jakarta.servlet.http.HttpSession;

/**
 * Helpers shared by the Java code and the configuration scripts, which import its static members.
 */
public class CommonUtils extends ru.seltevo.common.Utils {

    /**
     * True when the current session holds a logged-in contract, the same test as AuthBean's.
     */
    public static boolean isCustomer() {
        FacesContext context = FacesContext.getCurrentInstance();
        // getSession(false) creates no session, so a visitor without one is not a customer.
        // Outside a Faces request, the answer is also false.
        HttpSession session = context != null ? (HttpSession) context.getExternalContext().getSession(false) : null;
        return session != null && session.getAttribute("mybgbilling.contract") != null;
    }
}
