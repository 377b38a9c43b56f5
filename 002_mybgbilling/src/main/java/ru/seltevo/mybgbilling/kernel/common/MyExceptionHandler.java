/*
 * Turns some exceptions raised during Faces processing into an error message on the current page
 * instead of the default handling. handle walks the queued unhandled exceptions and peels off
 * wrapper layers. For billing errors, SOAP faults, missing conversations and expired Ajax views,
 * it adds a FacesMessage and removes the event from the queue. Events it does not remove are
 * passed to the wrapped handler, which getWrapped returns, at the end of handle.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.el.ELException;
import jakarta.enterprise.context.NonexistentConversationException;
import jakarta.enterprise.event.ObserverException;
import jakarta.faces.FacesException;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.application.ViewExpiredException;
import jakarta.faces.context.ExceptionHandler;
import jakarta.faces.context.ExceptionHandlerWrapper;
import jakarta.faces.context.FacesContext;
import jakarta.faces.event.ExceptionQueuedEvent;
import jakarta.faces.event.ExceptionQueuedEventContext;
import jakarta.faces.event.PhaseId;
import jakarta.faces.view.facelets.TagAttributeException;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.soap.SOAPFaultException;

import java.io.IOException;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

public class MyExceptionHandler extends ExceptionHandlerWrapper {

    private static final Logger logger = LogManager.getLogger();

    private ExceptionHandler exceptionHandler;

    public MyExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public ExceptionHandler getWrapped() {
        return this.exceptionHandler;
    }

    @Override
    public void handle() throws FacesException {

        // An explicit Iterator is used because handled events are removed with i.remove() during
        // the walk.
        for (Iterator<ExceptionQueuedEvent> i = getUnhandledExceptionQueuedEvents().iterator(); i.hasNext();) {
            ExceptionQueuedEvent exceptionQueuedEvent = i.next();
            ExceptionQueuedEventContext exceptionQueuedEventContext = (ExceptionQueuedEventContext) exceptionQueuedEvent.getSource();


           Throwable throwable = exceptionQueuedEventContext.getException();

            logger.info("ERROR " + throwable.getClass());

            if (throwable instanceof Throwable) {
                Throwable t = throwable;

                if (t.getClass().getName().equals("org.jboss.weld.context.NonexistentConversationException")) {
                    logger.error(t.getMessage());
                }

                // A TagAttributeException whose message names navigationBean.page and contains
                // "Invalid path" clears the page on the NavigationBean. This branch does not
                // remove the event; it still goes through the checks below.
                if (t instanceof TagAttributeException) {
                    String message = t.getMessage();
                    if (message != null && message.contains("navigationBean.page") && message.contains("Invalid path")) {
                        FacesContext context = FacesContext.getCurrentInstance();
                        NavigationBean navigationBean = (NavigationBean) context.getELContext().getELResolver().
                                getValue(context.getELContext(), null, "navigationBean");
                        if (navigationBean != null) {
                            navigationBean.setPage(null);
                        }
                    }
                }

                // Unwraps at most two FacesException layers, then two ELException layers, one
                // ObserverException and one BGRuntimeException, in that order. For example,
                // FacesException → ELException → BGException ends with t as the BGException. A
                // chain in another order stops at the first layer that does not match.
                if (t instanceof FacesException && t.getCause() != null) {
                    t = t.getCause();
                }

                if (t instanceof FacesException && t.getCause() != null) {
                    t = t.getCause();
                }

                if (t instanceof ELException && t.getCause() != null) {
                    t = t.getCause();
                }

                if (t instanceof ELException && t.getCause() != null) {
                    t = t.getCause();
                }

                if (t instanceof ObserverException && t.getCause() != null) {
                    t = t.getCause();
                }

                if (t instanceof BGRuntimeException && t.getCause() != null) {
                    t = t.getCause();
                }

                // A billing error's tag is looked up as a key in the "msg" resource bundle. If the
                // bundle or key is missing, the failure is only logged and the exception's own
                // message is shown instead, as it always is for a SOAP fault.
                if (t instanceof BGException || t instanceof SOAPFaultException) {
                    String tag;
                    if (t instanceof BGException) {
                        tag = ((BGException) t).getTag();
                    } else {
                        tag = null;
                    }
                    // When the BGException wraps a SOAP fault, the fault's message is the one
                    // shown if no bundle text was found.
                    if (t.getCause() instanceof SOAPFaultException) {
                        t = t.getCause();
                    }
                    FacesContext context = FacesContext.getCurrentInstance();

                    String message = null;
                    if (tag != null && tag.length() > 0) {
                        try {
                            ResourceBundle bundle = context.getApplication().getResourceBundle(context, "msg");
                            message = bundle.getString(tag);
                        } catch (Exception e) {
                            logger.error(e.getMessage());
                        }
                    }
                    logger.info(String.format("Error message: %s %s", message, t.getMessage()));

                    // SOAPFaultException is a WebServiceException, so SOAP faults reach this
                    // check; it only logs and changes nothing.
                    if (t instanceof WebServiceException) {
                        NavigationBean navigationBean = (NavigationBean) context.getELContext().getELResolver().
                                getValue(context.getELContext(), null, "navigationBean");
                        if (navigationBean != null) {
                            logger.error("WebServiceException.");
                        }
                    }

                    context.addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message", message != null ? message : t.getMessage()));

                    // Removing the event keeps the wrapped handler from handling it again.
                    i.remove();
                } else if (t instanceof NonexistentConversationException ||
                        (t.getClass() != null && t.getClass().getName().equals("org.jboss.weld.context.NonexistentConversationException"))) {
                    // Matches both the jakarta exception and Weld's class of the same simple name,
                    // the latter compared by class name only.
                    FacesContext context = FacesContext.getCurrentInstance();

                    logger.info(t.getMessage());

                    context.addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message", "Форма устарела, попробуйте снова."));

                    // The event is consumed and the page shown with the message: for Ajax
                    // page-wrapper is re-rendered, and a page whose rendering broke off at the
                    // conversation lookup (its first form) is rendered again from the start.
                    if (context.getPartialViewContext().isAjaxRequest()) {
                        FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add("page-wrapper");
                    } else if (context.getCurrentPhaseId() == PhaseId.RENDER_RESPONSE) {
                        try {
                            ((HttpServletResponse) context.getExternalContext().getResponse()).resetBuffer();
                            context.getApplication().getViewHandler().renderView(context, context.getViewRoot());
                        } catch (IOException e) {
                            throw new FacesException(e);
                        }
                    }
                    // renderResponse jumps straight to rendering, so the message is shown on the
                    // current view.
                    context.renderResponse();
                    i.remove();
                } else if (t instanceof ViewExpiredException) {
                    FacesContext context = FacesContext.getCurrentInstance();

                    logger.info("EXPIRED");

                    context.addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message", "Форма устарела, попробуйте снова."));

                    // ViewExpiredException is consumed only for Ajax requests, where page-wrapper
                    // is re-rendered with the message; for a full request the event stays queued
                    // and the wrapped handler deals with it.
                    if (context.getPartialViewContext().isAjaxRequest()) {
                        FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add("page-wrapper");
                        context.renderResponse();
                        i.remove();
                    }
                }

            }
        }

        // Runs after the loop so that every event not removed above still gets the default
        // handling.
        getWrapped().handle();

    }
}
