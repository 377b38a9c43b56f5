package ru.seltevo.mybgbilling.kernel.common;

import jakarta.enterprise.context.RequestScoped;
import jakarta.enterprise.event.Event;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Fires a UrlEvent for each page request (a view action of index.xhtml), so that the URL handlers of the
 * kernel, modules and plugins can act on its parameters. The first handler that takes the URL stops it.
 */
@Named
@RequestScoped
public class UrlHandler {

    @Inject
    private Event<UrlEvent> event;

    public void handle() {
        // The cast assumes a servlet request. Every observer receives the same event object.
        event.fire(new UrlEvent((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()));
    }

    public static class UrlEvent {

        private final HttpServletRequest request;

        /**
         * Firing does not stop by itself: CDI calls every observer, and each one has to test
         * isStop and leave the URL alone once it is set.
         */
        private boolean stop;

        public UrlEvent(HttpServletRequest request) {
            this.request = request;
        }

        public HttpServletRequest getRequest() {
            return request;
        }

        public boolean isStop() {
            return stop;
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }
    }
}
