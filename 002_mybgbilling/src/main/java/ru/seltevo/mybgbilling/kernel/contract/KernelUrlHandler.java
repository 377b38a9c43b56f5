/*
 * Routes requests whose "page" parameter starts with "kernel/" to the navigation bean, as a CDI
 * observer of UrlHandler.UrlEvent. An event that is already stopped is ignored. When a page is
 * accepted, the handler sets the stop flag and then the page.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.RequestScoped;
import jakarta.enterprise.event.Observes;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.UrlHandler;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.menu.MenuBean;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

/**
 * Обработчик url ядра.
 */
@Named
@RequestScoped
@BGInjection
public class KernelUrlHandler
{

    @Inject
    private NavigationBean navigationBean;

    @Inject
    private MenuBean menuBean;

    public void handle(@Observes UrlHandler.UrlEvent e) throws BGException
    {
        // Another handler has already claimed this request, so this one leaves the event and the
        // page untouched.
        if (e.isStop())
            return;

        String page = e.getRequest().getParameter("page");

        if (Utils.isBlankString(page) || !page.startsWith("kernel/"))
            return;

        // The payment page needs no menu entry of its own. It is accepted when the menu holds
        // "kernel/balance", and otherwise the event stays unstopped.
        if ("kernel/payment".equals(page))
        {
            if (menuBean.checkContainsPage("kernel/balance"))
            {
                e.setStop(true);
                navigationBean.setPage(page);
            }
        }
        else if (menuBean.checkContainsPage(page))
        {
            e.setStop(true);
            navigationBean.setPage(page);
        }
    }
}
