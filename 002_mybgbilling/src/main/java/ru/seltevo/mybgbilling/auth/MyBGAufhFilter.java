package ru.seltevo.mybgbilling.auth;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

public class MyBGAufhFilter implements Filter
{
    public MyBGAufhFilter()
    {
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {

    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        boolean redirect = false;
        // Faces resource requests (scripts, styles, images) skip the login check, so they are
        // served even to a session that holds no contract.
        if(!request.getServletPath().startsWith("/jakarta.faces.resource/")) {
            redirect = redirectToLoginForm(request, servletResponse);
        }
        // After a forward to the login page the response is already produced, so the chain must
        // not run as well.
        if(!redirect) {
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * Функция для перенаправления страницы на форму логина, если пользователь не авторизован
     * @param request
     * @param servletResponse
     */
private boolean redirectToLoginForm(HttpServletRequest request, ServletResponse servletResponse) throws ServletException, IOException {
    Contract contract;
    HttpSession session;
    // getSession() creates a session when none exists, so every request ends up with one.
    session = request.getSession();
    contract = (Contract)session.getAttribute("mybgbilling.contract");
    // A request passes if the session holds a contract or if it targets the login page itself (the
    // login form is posted there too). Without the last, the login form could never be shown or
    // submitted.
    if( contract == null && !"/login.xhtml".equals(request.getServletPath())) {
        // Forward, not redirect: the browser keeps the requested URL while the login form is
        // rendered.
        request.getRequestDispatcher("/login.xhtml").forward(request, servletResponse);
        return true;
    }
    return false;
}

    public void destroy()
    {

    }
}
