/*
 * Observes URL events and claims any request that carries an rs_uri parameter. It stops the event
 * for later observers, keeps the URI and the raw query string for this request, and switches
 * navigation to the rentsoft page under the module of its menu item. RentsoftBean then reads the
 * stored URI when it initialises.
 */
package ru.seltevo.mybgbilling.modules.rentsoft;

import jakarta.enterprise.context.RequestScoped;
import jakarta.enterprise.event.Observes;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletRequest;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.mybgbilling.kernel.common.UrlHandler;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.utils.Utils;
import ru.seltevo.mybgbilling.kernel.menu.MenuBean;
import ru.seltevo.mybgbilling.kernel.menu.MenuItem;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

@BGInjection
@RequestScoped
@Named
public class RentsoftUrlHandler {
    @Inject
    private NavigationBean navigationBean;

    @Inject
    private MenuBean menuBean;

    private String rsUri;
    private String requestedQuery;

    public String getRequestedQuery() {
        return requestedQuery;
    }

    public String getRsUri() {
        return rsUri;
    }

    public void handle(@Observes UrlHandler.UrlEvent e) throws BGException {
        // Another observer already claimed this event, so it is left alone.
        if (e.isStop()) {
            return;
        }

        HttpServletRequest request = e.getRequest();
        String rsUri = request.getParameter("rs_uri");
        if (rsUri == null) {
            return;
        }

        // The event is stopped before the menu lookup, so if no menu item exists the request is
        // still claimed, but no page is set and rsUri stays null.
        e.setStop(true);

        MenuItem menuItem = menuBean.getMenuItemForPage("modules/rentsoft/rentsoft");
        if (menuItem == null) {
            return;
        }

        this.rsUri = rsUri;
        // On a blank query string, requestedQuery keeps its earlier value, null for a new request.
        if (Utils.notBlankString(request.getQueryString())) {
            this.requestedQuery = request.getQueryString();
        }
        navigationBean.setPage("modules/rentsoft/rentsoft", menuItem.getModuleId());
    }
}
